/*
 * Hosts a single fragment chosen at run time by class name and passes the intent's extras to it as
 * arguments.
 */
package com.brabevio.demo.base.app;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Shows the fragment whose class is named in the "FragmentClass" extra. */
public class FragmentContainerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager find the container again when the activity is
        // recreated.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        String name = getIntent().getStringExtra("FragmentClass");
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would show it twice.
        if (savedInstanceState == null && name != null) {
            getFragmentManager().beginTransaction()
                    .add(container.getId(), Fragment.instantiate(this, name, getIntent().getExtras()))
                    .commit();
        }
    }
}
