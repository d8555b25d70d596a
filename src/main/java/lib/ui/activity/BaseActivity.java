package lib.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The one base screen of the app: an AppCompatActivity. The other spellings in the tree
 * (support.app.base.BaseActivity, app.web.ui.BaseActivity) are pointed at this class.
 */
public class BaseActivity extends AppCompatActivity {
}
