/*
 * Keeps the home-page picture JSON in preferences and turns it into carousel and goods-type
 * arrays. updatePicInfo asks the server, checks the reply's success flag, saves the raw JSON and
 * tells the listener. iniPic later reads that saved JSON and fills the arrays the getters return,
 * so the getters give null until iniPic has parsed a saved reply.
 */
package com.galvetor.homeimg;

import com.google.gson.Gson;
import com.galvetor.http.HttpClient;
import com.galvetor.http.HttpClient.HttpRequestListener;
import com.galvetor.json.HTTPBasicJson;
import com.galvetor.json.HomePicJson;
import com.galvetor.json.HomePicJson.PicJson;
import com.galvetor.json.HomePicJson.TypeJson;
import com.galvetor.preference.MyPreference;
import com.galvetor.user.UserAccount;

public class HomeImgManager
{
	/**
	 * Name of the preference store; both JSON strings are kept in it under different keys.
	 */
	private final String KEY_PRE_HOMEIMG = "home_img";
	private final String KEY_CIRCLE_IMG = "circleimg";
	private final String KEY_WELCOME_IMG = "welcomeimg";

	private HomePicJson.PicJson[] mCircleJson;
	private PicJson[] mWelcomePic;
	private TypeJson[] mGoodsPic;

	private MyPreference mPreference;

	public HomeImgManager()
	{
		mPreference = new MyPreference();
	}

	public void saveWelcomePicInfo(String json)
	{
		mPreference.saveData(KEY_PRE_HOMEIMG, KEY_WELCOME_IMG, json);
	}

	public void saveHomePagePicInfo(String json)
	{
		mPreference.saveData(KEY_PRE_HOMEIMG, KEY_CIRCLE_IMG, json);
	}

	private String readWelcomePicInfo()
	{
		return mPreference.readData(KEY_PRE_HOMEIMG, KEY_WELCOME_IMG);
	}

	private String readHomePagePicInfo()
	{
		return mPreference.readData(KEY_PRE_HOMEIMG, KEY_CIRCLE_IMG);
	}

	/**
	 * Returns true only when the saved JSON parses and has a type_list; nothing saved, malformed
	 * JSON or a null parse result throws, is caught, and gives false with the fields left as
	 * before.
	 */
	public boolean iniPic()
	{
		boolean success = false;

		Gson gson = new Gson();
		try
		{
			HomePicJson homePicJson = gson.fromJson(readHomePagePicInfo(),
					HomePicJson.class);
			
			// Both arrays are assigned even when type_list is null and the result is false.
			mCircleJson = homePicJson.list;
			mGoodsPic = homePicJson.type_list;
			
			if (homePicJson.type_list != null)
				success = true;
		} catch (Exception e)
		{
		}
		return success;
	}

	public PicJson[] getWelcomePic()
	{
		return mWelcomePic;
	}

	public PicJson[] getCirclePic()
	{
		return mCircleJson;
	}

	public TypeJson[] getGoodsPic()
	{
		return mGoodsPic;
	}

	/**
	 * The listener may be null; it is called from the HttpClient reply, on failure of the request
	 * or of the server's flag, or after saving.
	 */
	public void updatePicInfo(final UpdateHomepageInfoListener listener)
	{
		UserAccount account = new UserAccount();
		HttpClient mHttpClient = new HttpClient();
		mHttpClient.readHomePagePicInfo(account.getUserId(),
				new HttpRequestListener()
				{
					@Override
					public void onReceiveHttpRequestResult(boolean sucess,
							String jsonStr)
					{
						if (!sucess)
						{
							if (listener != null)
								listener.onUpdateFailed();
							return;
						}

						Gson gson = new Gson();
						HTTPBasicJson basicJson = gson.fromJson(jsonStr,
								HTTPBasicJson.class);
						if (!basicJson.isSucess())
						{
							// A server-reported failure is a failed update.
							if (listener != null)
								listener.onUpdateFailed();
							return;
						}

						// The whole reply string is stored, which iniPic later parses as
						// HomePicJson.
						saveHomePagePicInfo(jsonStr);

						if (listener != null)
							listener.onUpdateSucess();
					}
				});

	}

	public interface UpdateHomepageInfoListener
	{
		public void onUpdateSucess();

		public void onUpdateFailed();

	}
}
