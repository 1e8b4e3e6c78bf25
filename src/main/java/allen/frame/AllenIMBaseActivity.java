/*
 * Sets the fullscreen window flag ahead of the base onCreate, so the window is already fullscreen
 * when the layout is set and the hooks run.
 */
package allen.frame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

/**
 * AllenBaseActivity shown full screen, for the launch screens.
 */
public abstract class AllenIMBaseActivity extends AllenBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
