// Stand-in for the page-curl library's demo activity, which the app only names
package fi.norvotra.curl;

import android.app.Activity;

public class CurlActivity extends Activity {
}
