/*
 * The app's start on this machine, where Robolectric is the Android host. It is not a test and
 * asserts nothing. It starts the report-server stand-in, launches AppActivity (BokeActivity with
 * -Dstart.activity=BokeActivity), then plays the game-script calls in the file -Dstart.calls, one
 * a line ("OnReportLogin 42"), as Unity's AndroidJavaClass would: the activity class's method of
 * that name, static or on the launched activity, with each word turned into its parameter's type
 * ("" is the empty string) and the activity for a Context or Activity parameter. It prints each
 * return value, every log line (Unity, AppLog, the SDK's Logger, Cav) and what the server gets.
 */
package com.dallatro.daimeng;

import android.app.Activity;
import android.content.Context;

import com.dallatro.reportserver.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** How long the start waits for asynchronous answers after the launch and after each call. */
    private static final long WAIT_MILLIS = 1500;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ReportServer.start();
        Class<? extends Activity> type =
                "BokeActivity".equals(System.getProperty("start.activity")) ? BokeActivity.class : AppActivity.class;
        System.out.println("== launch " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Thread.sleep(WAIT_MILLIS);
        String calls = System.getProperty("start.calls");
        for (String line : calls == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(calls))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("== call " + line.trim());
            Method method = find(type, words[0], words.length - 1);
            List<Object> args = new ArrayList<>();
            int word = 1;
            for (Class<?> param : method.getParameterTypes()) {
                if (Context.class.isAssignableFrom(param)) {
                    args.add(activity);
                    continue;
                }
                String value = words[word++].equals("\"\"") ? "" : words[word - 1];
                args.add(param == int.class ? Integer.valueOf(value) : param == boolean.class ? Boolean.valueOf(value) : value);
            }
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args.toArray());
            if (method.getReturnType() != void.class) {
                System.out.println("== " + words[0] + " returned " + result);
            }
            Thread.sleep(WAIT_MILLIS);
        }
        ReportServer.stop();
    }

    /** The public method of that name whose parameters, Context and Activity aside, number count. */
    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            int params = 0;
            for (Class<?> param : method.getParameterTypes()) {
                if (!Context.class.isAssignableFrom(param)) params++;
            }
            if (method.getName().equals(name) && params == count) return method;
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }
}
