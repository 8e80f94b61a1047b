// Stand-in for androidx.appcompat's AppCompatActivity: a FragmentActivity (the app uses no action bar or theme delegate).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
