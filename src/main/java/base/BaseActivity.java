package base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /** Screen state that several screens of the chain set and read. */
    public boolean isCityNode;
    public boolean showBackground;
    public boolean featureFlag;
}
