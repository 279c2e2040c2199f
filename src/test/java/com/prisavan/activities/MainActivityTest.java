package com.prisavan.activities;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.tfking_erjian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void cachedExamBuildsItsTabBar() {
        cacheExam(EXAM);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView bar = activity.findViewById(R.id.mainbar_rv);
        waitFor(() -> bar.getChildCount() == 4);
        // template 3: the fixed bar of the discover template
        assertEquals(Arrays.asList("发现", "学习", "热卖", "我的"), texts(bar));
    }
}
