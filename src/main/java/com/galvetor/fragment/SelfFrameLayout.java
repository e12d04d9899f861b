/*
 * Shows whether a user is signed in. On each resume it reads UserAccount's user id; an empty id
 * sets the status label to 未登录 (not logged in) and hides the quit button, and any other id shows
 * 已登录 (logged in) and the button.
 */
package com.galvetor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvetor.jfr.R;
import com.galvetor.user.UserAccount;

public class SelfFrameLayout extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_self,container,false);

    }

    @Override
    public void onResume(){
        super.onResume();
        UserAccount userAccount = new UserAccount();
        // Both views are found through the activity. The status label is optional, but the quit
        // button is looked up without a check, so the layout must contain it.
        TextView tv_login_status = (TextView)getActivity().findViewById(R.id.tv_login_status);
        if(tv_login_status!=null){
            tv_login_status.setText(TextUtils.isEmpty(userAccount.getUserId())?"未登录":"已登录");
        }
        getActivity().findViewById(R.id.btn_quite).setVisibility(TextUtils.isEmpty(userAccount.getUserId())?View.GONE:View.VISIBLE);

    }

}
