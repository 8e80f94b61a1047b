package app.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.selnevik.quiz.R;
import com.selnevik.quiz.TwoPlayers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendTest extends TwoPlayers {
    @Test
    public void inviteLinkOpenedWhileTheAppRunsMakesBobAFriend() throws Exception {
        bob = Long.parseLong(post("multiplayer.php", "what", "getNextUserId"));
        post("friends.php", "registerInviteCode", "BOBS", "userId", "" + bob, "userName", "Bob");
        startGame();
        assertNotEquals(View.VISIBLE, game.findViewById(R.id.btnFriends).getVisibility());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.quizbackend.example/invite/BOBS")));
        idle(300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.EnterUserName), text(prompt, R.id.title));
        ((EditText) prompt.findViewById(R.id.input_text)).setText("Ann");
        tap(prompt.findViewById(R.id.edit_text_pos_button));

        // Ann is a user of the server now, Bob her friend, and the friends button is there
        assertTrue(waitFor(() -> logic().getDatabase().friendsList(true, false, null).size() == 1, 5000));
        Friend friend = (Friend) logic().getDatabase().friendsList(true, false, null).get(0);
        assertEquals("Bob", friend.getName());
        assertEquals(bob, friend.getUserId());
        assertTrue(friendsSynced());
        assertEquals("Ann", settings().getUserName());
        assertTrue(settings().getUserId() > bob);
        assertTrue(waitFor(() -> game.findViewById(R.id.btnFriends).getVisibility() == View.VISIBLE, 3000));
        assertEquals(R.drawable.background_friend2, shadowOf(game.findViewById(R.id.btnFriends).getBackground()).getCreatedFromResId());
        // Bob's app learns of it with its next sync
        JSONObject accepted = new JSONObject(post("friends.php", "userId", "" + bob, "userName", "Bob"))
                .getJSONArray("inviteAccepts").getJSONObject(0);
        assertEquals("Ann", accepted.getString("acceptorName"));
        assertEquals(settings().getUserId(), accepted.getLong("acceptorUserID"));
    }
}
