package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.MainActivity;

import org.junit.Test;

public class LaunchTest extends AppHarness {

    @Test
    public void launcherReachesHomeWithServerProducts() {
        MainActivity main = launchToMain();
        RecyclerView grid = main.findViewById(R.id.rv_commodity);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        TextView title = grid.getChildAt(1).findViewById(R.id.tv_title);
        assertTrue(title.getText().length() > 0);
    }
}
