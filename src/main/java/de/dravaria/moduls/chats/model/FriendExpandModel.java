/*
 * Builds the row data for one friend in the chat list. parseAndSet reads the stored messages
 * between the local user and that friend, takes the title text and send time from the last one
 * after sorting, and counts unread incoming messages for a badge. The constructor only stores its
 * inputs and reads the title line height, so the getters return 0, null or default values until
 * parseAndSet has run.
 */
package de.dravaria.moduls.chats.model;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import com.orm.query.Condition;
import com.orm.query.Select;

import de.dravaria.R;
import de.dravaria.moduls.chats.ComparatorMassages;
import de.dravaria.moduls.chats.utils.SmilesHelper;

import java.util.Collections;
import java.util.List;

public class FriendExpandModel {
    /**
     * Pixel height from the item-title dimension, passed to SmilesHelper so inline smileys fit the
     * title line.
     */
    private int LineHeight = 0;
    private Friend friend;
    private Context mContext;
    private long sendTime;
    private int visibility;
    private String messagesNoReaded;
    private Spannable title;
    private String myId;


    public long getSendTime() {
        return sendTime;
    }


    public Friend getFriend() {
        return friend;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getMessagesNoReaded() {
        return messagesNoReaded;
    }

    public Spannable getTitle() {
        return title;
    }

    public FriendExpandModel(Context context, Friend friend, String myId, int index) {
        this.friend = friend;
        mContext = context;
        LineHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.size_chats_item_title);
        this.myId = myId;
        this.index = index;
    }

    private int index;

    public void parseAndSet() {
        String strTitle;
        // SQL binds AND tighter than OR, so this selects messages whose sender is the friend, plus
        // messages whose sender is myId and whose receiver is the friend.
        List<ResponseMassagesModelSugar> responseMassagesModelSugars = Select.from(ResponseMassagesModelSugar.class)
                .where(Condition.prop("SENDER").eq(friend.getId()),
                        Condition.prop("STATUS").isNotNull())
                .whereOr(Condition.prop("SENDER").eq(myId))
                .and(Condition.prop("RECEIVER").eq(friend.getId()))
                .list();
        Collections.sort(responseMassagesModelSugars, new ComparatorMassages());
        //reverse the sort list
        Collections.reverse(responseMassagesModelSugars);
        // With no messages, the title and send time keep their previous values and the badge is
        // hidden.
        if (!responseMassagesModelSugars.isEmpty()) {
            // The unread badge shows unless the count below stays 0.
            visibility = View.VISIBLE;
            int countUnread = 0;
            for (ResponseMassagesModelSugar massagesModelSugar : responseMassagesModelSugars) {
                // A message counts as unread when it was sent by the other side and its status
                // still ends in "SENT". The query requires a status only of the other side's
                // messages, so the sender is tested first.
                if (!massagesModelSugar.getSender().endsWith(myId) && massagesModelSugar.getStatus().endsWith("SENT")) {
                    countUnread++;
                }
                // Title and send time are overwritten on each pass, so they end up taken from the
                // last element of the reversed list.
                String data = massagesModelSugar.getData();
                 sendTime = massagesModelSugar.getSentDate();
                if (data != null && massagesModelSugar.getMessageType().endsWith("MESSAGE")) {
                     strTitle = String.valueOf(data);
                    title = SmilesHelper.getSmiledText(mContext, strTitle, LineHeight);
                } else {
                     strTitle = String.valueOf(massagesModelSugar.getMessageType());
                    title = SmilesHelper.getSmiledText(mContext, strTitle, LineHeight);

                }
            }
            // Example: three messages, two of them incoming with a status still ending in SENT,
            // give "2" and a visible badge; zero unread hides it.
            messagesNoReaded = String.valueOf(countUnread);
            if (countUnread == 0) {
                visibility = View.GONE;
            }
        } else {
            visibility = View.GONE;
        }
    }
}
