package com.lanlerio.jccall.jcutils;

import static org.junit.Assert.assertEquals;

import com.lanlerio.jccall.event.LogEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JcCallManagerTest {
    public static class Log {
        final List<String> lines = new ArrayList<>();

        @Subscribe
        public void onLog(LogEvent event) {
            lines.add(event.log);
        }
    }

    @Test
    public void aClientStateReportedBeforeInitIsLogged() {
        Log log = new Log();
        EventBus.getDefault().register(log);
        try {
            // as the SDK may report while JCClient.create is still running, before init has returned
            new JcCallManager().onClientStateChange(1, 0);
        } finally {
            EventBus.getDefault().unregister(log);
        }
        assertEquals("*onClientStateChange state=1 oldState=0", log.lines.get(0));
    }
}
