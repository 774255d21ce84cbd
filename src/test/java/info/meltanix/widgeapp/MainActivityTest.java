package info.meltanix.widgeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.sababado.circularview.CircularView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void opensWithTitleBarSpinnerAndFirstRing()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertNotNull(activity.findViewById(R.id.title_icon));
        Spinner spinner = activity.findViewById(R.id.Spinner_Styles);
        assertEquals("untitled", spinner.getSelectedItem());
        RelativeLayout preview = activity.findViewById(R.id.CircularViewPreview);
        assertEquals(1, preview.getChildCount());
        assertEquals(4, ((CircularView) preview.getChildAt(0)).getAdapter().getCount());
    }
}
