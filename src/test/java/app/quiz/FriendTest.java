/*
 * Follows Bob's invite link, opened as a new VIEW intent while the game already runs, through Ann
 * giving her name. It then checks both sides. Ann's database lists Bob as a friend with his user
 * id, her settings hold her name and an id above Bob's, and the friends button appears. Bob's own
 * sync through friends.php reports Ann's acceptance.
 */
package app.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selnevik.quiz.R;
import com.selnevik.quiz.TwoPlayers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendTest extends TwoPlayers {
    @Test
    public void inviteLinkOpenedWhileTheAppRunsMakesBobAFriend() throws Exception {
        Uri link = bobsInviteLink();
        startGame();
        // Before the link there are no friends, and the friends button is not visible.
        assertNotEquals(View.VISIBLE, game.findViewById(R.id.btnFriends).getVisibility());

        // newIntent hands the link to the running activity instead of starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
        idle(300);
        annGivesHerName();

        // Ann is a user of the server now, Bob her friend, and the friends button is there
        Friend friend = (Friend) logic().getDatabase().friendsList(true, false, null).get(0);
        assertEquals("Bob", friend.getName());
        assertEquals(bob, friend.getUserId());
        assertTrue(friendsSynced());
        assertEquals("Ann", settings().getUserName());
        assertTrue(settings().getUserId() > bob);
        assertTrue(waitFor(() -> game.findViewById(R.id.btnFriends).getVisibility() == View.VISIBLE, 3000));
        // The button's background must be created from the background_friend2 drawable, read
        // through its shadow.
        assertEquals(R.drawable.background_friend2, shadowOf(game.findViewById(R.id.btnFriends).getBackground()).getCreatedFromResId());
        // Bob's app learns of it with its next sync
        JSONObject accepted = new JSONObject(post("friends.php", "userId", "" + bob, "userName", "Bob"))
                .getJSONArray("inviteAccepts").getJSONObject(0);
        // The first entry in Bob's inviteAccepts must carry Ann's name and her user id.
        assertEquals("Ann", accepted.getString("acceptorName"));
        assertEquals(settings().getUserId(), accepted.getLong("acceptorUserID"));
    }
}
