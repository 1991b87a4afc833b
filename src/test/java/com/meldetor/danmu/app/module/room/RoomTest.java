package com.meldetor.danmu.app.module.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the room tests: opening a room from its program's list, menus, comment rows, another viewer. */
abstract class RoomTest extends AppTest {

    /** Opens the room at row of program pid's room list, as a user taps it there. */
    Room2ContentActivity openRoom(String pid, int row) {
        Room2ListActivity list = start(Room2ListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Room2ListActivity.class).putExtra("KEY_DATA_PID", pid));
        RecyclerView rooms = list.findViewById(R.id.RoomListView);
        waitFor("rooms of " + pid, () -> rooms.getChildCount() > row);
        rooms.findViewHolderForAdapterPosition(row).itemView.performClick();
        return enter(list);
    }

    private final List<ActivityController<Room2ContentActivity>> rooms = new ArrayList<>();

    /** Starts the room screen that from asked for, and waits for its first comments. */
    Room2ContentActivity enter(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Room2ContentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Room2ContentActivity> controller = Robolectric.buildActivity(Room2ContentActivity.class, intent).setup();
        rooms.add(controller);
        Room2ContentActivity room = controller.get();
        waitFor("first comments", () -> count(room) > 0);
        return room;
    }

    /** Leaves the room: its screen goes through pause, stop and destroy. */
    void leave(Room2ContentActivity room) {
        for (ActivityController<Room2ContentActivity> controller : rooms) {
            if (controller.get() == room) {
                controller.pause().stop().destroy();
                rooms.remove(controller);
                return;
            }
        }
    }

    /** The room goes to the background and comes back at once: its screen pauses and resumes. */
    void pauseAndResume(Room2ContentActivity room) {
        for (ActivityController<Room2ContentActivity> controller : rooms) {
            if (controller.get() == room) {
                controller.pause().resume();
            }
        }
    }

    /** Leaves the rooms still open, so their polling stops. */
    @After
    public void leaveRooms() {
        for (ActivityController<Room2ContentActivity> controller : rooms) {
            controller.pause().stop().destroy();
        }
    }

    /** The view of the dialog fragment shown under tag, once it is up. */
    static View dialog(Room2ContentActivity room, String tag) {
        waitFor("dialog " + tag, () -> room.getSupportFragmentManager().findFragmentByTag(tag) != null
                && room.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return room.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The visible texts of each comment row, joined by '|'. */
    static List<String> comments(Room2ContentActivity room) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(room); i++) {
            rows.add(comment(room, i));
        }
        return rows;
    }

    static int count(Room2ContentActivity room) {
        return ((ListView) room.findViewById(R.id.RoomCommentListView)).getAdapter().getCount();
    }

    /** The texts of comment row i; a negative i counts from the end. */
    static String comment(Room2ContentActivity room, int i) {
        ListView list = room.findViewById(R.id.RoomCommentListView);
        return texts(list.getAdapter().getView(i < 0 ? count(room) + i : i, null, list));
    }

    /** Taps the last comment row whose texts contain text. */
    static void tapComment(Room2ContentActivity room, String text) {
        ListView list = room.findViewById(R.id.RoomCommentListView);
        List<String> rows = comments(room);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no comment " + text + " in " + rows);
    }

    /** Taps the row of the bottom menu (or the latest dialog) that shows text. */
    static void menu(String text) {
        shownMenu(text);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Waits for the latest dialog to show text, and gives all it shows. */
    static String shownMenu(String text) {
        waitFor("a menu with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
        });
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Another viewer's client: a new account with the given phone, logged in; returns its token. */
    static String viewer(String phone) {
        api("/user/sendCode", null, "phone", phone);
        api("/user/reg", null, "phone", phone, "code", server().getSmsCode(phone), "pwd", PASSWORD);
        return api("/user/login", null, "uname", phone, "pwd", PASSWORD).getString("obj");
    }

    /** The token of another client logged in as phone. */
    static String tokenOf(String phone) {
        return api("/user/login", null, "uname", phone, "pwd", PASSWORD).getString("obj");
    }

    /** A form POST to the replacement server, as another client sends it. */
    static JSONObject api(String path, String token, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("ptkey", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            return JSON.parseObject(body.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
