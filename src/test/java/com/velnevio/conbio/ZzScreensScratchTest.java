package com.velnevio.conbio;

import android.view.View;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevio.conbio.ui.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ZzScreensScratchTest extends AppTestBase {
	@Test
	public void dump() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		try { waitFor(() -> MainTest.texts(main).contains("阿青")); } catch (Throwable t) { System.out.println("TIMEOUT"); }
		System.out.println("TEXTS[" + MainTest.texts(main) + "]");
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_main_home)).getRefreshableView();
		System.out.println("count=" + list.getCount() + " children=" + list.getChildCount() + " h=" + list.getHeight());
		for (int i = 0; i < list.getChildCount(); i++) { View c = list.getChildAt(i); System.out.println(i + " " + c + " h=" + c.getHeight() + " " + MainTest.texts(c).replace('\n','|')); }
		View root = main.findViewById(R.id.fl_main); System.out.println("fl h=" + root.getHeight() + " w=" + root.getWidth());
	}
}
