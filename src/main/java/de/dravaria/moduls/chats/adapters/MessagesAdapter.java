/*
 * Shows one chat's messages in a RecyclerView, backed by a LinkedList of Sugar-persisted models.
 * The add, update, remove and sort methods edit that list and then notify the view.
 * getItemViewType picks one of seven layouts from the message type, the status, and whether the
 * sender is the current user or the friend; onCreateViewHolder maps each code to a holder class.
 * Binding a text message from the other side reports it as READED, and tapping it opens a popup
 * grid of smiles whose pick is sent as the message's reaction. Image rows are loaded with Glide
 * from the server, using the stored token as an Authorization header.
 */
package de.dravaria.moduls.chats.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.interfaces.MessagerOnItemLongClickListener;
import de.dravaria.interfaces.SmilesOnItemClickListener;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.chats.ComparatorMassages;
import de.dravaria.moduls.chats.ConstantsSmiles;
import de.dravaria.moduls.chats.interfaces.HandlerChatClickToImage;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.moduls.chats.utils.SmilesHelper;
import de.dravaria.moduls.chats.utils.WorkWithMessagesApi;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.MyGifImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity mContext;
    WorkWithMessagesApi mWorkWithMessegesApi;
    MessagerOnItemLongClickListener mMessagerOnItemLongClickListener;
    private SettingsHelper mSettingsHelper;
    /**
     * View type codes. TIME is 0, which getItemViewType also returns for a sender that is neither
     * the user nor the friend, so such rows use the time layout.
     */
    private int ITEM_TYPE_TIME = 0;
    private int ITEM_TYPE_REMOVE_FROM = 3;
    private int ITEM_TYPE_IMAGE_FROM = 5;
    private int ITEM_TYPE_IMAGE_TO = 6;
    private int ITEM_TYPE_REMOVE_TO = 4;
    private int ITEM_TYPE_CONTENT_FROM = 1;
    private int ITEM_TYPE_CONTENT_TO = 2;
    private String TAG = this.getClass().getName();
    private Friend mFriend;
    /**
     * Kept newest first by addItem's addFirst. The list constructor replaces it with the caller's
     * list, so edits here change the caller's list too.
     */
    private LinkedList<ResponseMassagesModelSugar> responceMassagesModels = new LinkedList<>();
    /**
     * Column count of the smile grid; onBindViewHolder also uses it to place the popup to the left
     * of a received bubble.
     */
    private int mSmileColnume = 4;

    /**
     * Keeps the RecyclerView and starts with an empty list, but does not turn on stable ids,
     * unlike the other constructor.
     */
    public MessagesAdapter(Activity context, RecyclerView recyclerView, MessagerOnItemLongClickListener mMessagerOnItemLongClickListener, Friend friend) {
        mRecyclerView = recyclerView;
        mContext = context;
        mSettingsHelper = new SettingsHelper(context);
        mWorkWithMessegesApi = new WorkWithMessagesApi(context);
        this.mMessagerOnItemLongClickListener = mMessagerOnItemLongClickListener;
        this.mFriend = friend;
    }

    /**
     * Uses the given list as the backing store and turns on stable ids, so every row reaches
     * getItemId, which calls hashCode on getIdMessages.
     */
    public MessagesAdapter(Activity context, MessagerOnItemLongClickListener messagerOnItemLongClickListener, Friend friend, LinkedList<ResponseMassagesModelSugar> responceMassagesModels) {
        mContext = context;
        mSettingsHelper = new SettingsHelper(context);
        mWorkWithMessegesApi = new WorkWithMessagesApi(context);
        this.mMessagerOnItemLongClickListener = messagerOnItemLongClickListener;
        this.mFriend = friend;
        this.responceMassagesModels = responceMassagesModels;
        setHasStableIds(true);
    }

    RecyclerView mRecyclerView;

    private HandlerChatClickToImage mHandlerChatClickToImage;

    public void setHandlerChatClickToImage(HandlerChatClickToImage handlerChatClickToImage) {
        this.mHandlerChatClickToImage = handlerChatClickToImage;
    }

    /**
     * Deletes each message from the Sugar store before emptying the list, so the cleared chat is
     * removed from local storage as well as from the screen.
     */
    public void clearAllList() {
        for (ResponseMassagesModelSugar responceMassagesModel : responceMassagesModels) {
            responceMassagesModel.delete();
        }
        responceMassagesModels.clear();

        notifyDataSetChanged();
    }

    /**
     * A model not yet in the list (by equals) is put at the front and the whole list is redrawn.
     * Otherwise each row whose server id ends with the new model's id takes its status and
     * reaction.
     */
    public void addItem(ResponseMassagesModelSugar responceMassagesModel) {
        if (!responceMassagesModels.contains(responceMassagesModel)) {
            Log.d("write", "_write " + responceMassagesModels.size());
            responceMassagesModels.addFirst(responceMassagesModel);
            Log.d("write", "write " + responceMassagesModels.size());
            notifyDataSetChanged();
            Log.d("write", "getItemCount " + getItemCount());
        } else {
            for (int i = 0; i < responceMassagesModels.size(); i++) {
                ResponseMassagesModelSugar massagesModel = responceMassagesModels.get(i);
                // Ids are matched with endsWith, not equals, and a null id on either side never
                // matches.
                if (massagesModel.getIdMessages() != null && responceMassagesModel.getIdMessages() != null && massagesModel.getIdMessages().endsWith(responceMassagesModel.getIdMessages())) {
                    responceMassagesModels.get(i).setStatus(responceMassagesModel.getStatus());
                    massagesModel.setStatus(responceMassagesModel.getStatus());
                    try {
                        // A changed, removed or first-time reaction refreshes one row and returns
                        // without saving. Only an unchanged reaction saves the status and keeps
                        // scanning.
                        if (massagesModel.getResponseData() == null) {
                            massagesModel.setResponseData(responceMassagesModel.getResponseData());
                            notifyItemChanged(i);
                            return;
                        } else if (responceMassagesModel.getResponseData() == null || !massagesModel.getResponseData().endsWith(responceMassagesModel.getResponseData())) {
                            massagesModel.setResponseData(responceMassagesModel.getResponseData());
                            notifyItemChanged(i);
                            return;
                        } else {
                            massagesModel.save();
                            notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    /**
     * Appends the whole batch, then re-sorts the full list with ComparatorMassages; unlike
     * addItem, it makes no contains check.
     */
    public void addItems(List<ResponseMassagesModelSugar> list) {
        responceMassagesModels.addAll(list);
        Collections.sort(responceMassagesModels, new ComparatorMassages());
        notifyDataSetChanged();
    }

    /**
     * Holder for text rows in both directions; smileContener wraps the reaction gif
     * selectedSmileGif.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView timeSend;
        MyGifImageView selectedSmileGif;
        View smileContener;

        public ViewHolder(View v) {
            super(v);
            selectedSmileGif = v.findViewById(R.id.selectedSmileGif);
            contentText = v.findViewById(R.id.contentText);
            timeSend = v.findViewById(R.id.time_send);
            smileContener = v.findViewById(R.id.smileContener);
        }
    }

    class ViewHolderTime extends RecyclerView.ViewHolder {
        TextView timeTitle;

        public ViewHolderTime(View v) {
            super(v);
            timeTitle = v.findViewById(R.id.time_title);
        }
    }


    /**
     * Holder for rows whose status marks them as deleted.
     */
    class ViewHolderInfo extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolderInfo(View v) {
            super(v);
            title = v.findViewById(R.id.title);
        }
    }

    class ViewHolderImage extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolderImage(View v) {
            super(v);
            image = v.findViewById(R.id.image);
        }
    }

    /**
     * Returns null for a code outside the seven; getItemViewType only returns those codes.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_CONTENT_FROM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_massage_list_from, parent, false);
            holder = new ViewHolder(v);
        } else if (viewType == ITEM_TYPE_CONTENT_TO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_massage_list_to, parent, false);
            holder = new ViewHolder(v);
        } else if (viewType == ITEM_TYPE_REMOVE_FROM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.info_messages_from, parent, false);
            holder = new ViewHolderInfo(v);
        } else if (viewType == ITEM_TYPE_REMOVE_TO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.info_messages_to, parent, false);
            holder = new ViewHolderInfo(v);
        } else if (viewType == ITEM_TYPE_IMAGE_FROM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_messages_from, parent, false);
            holder = new ViewHolderImage(v);
        } else if (viewType == ITEM_TYPE_IMAGE_TO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_messages_to, parent, false);
            holder = new ViewHolderImage(v);
        } else if (viewType == ITEM_TYPE_TIME) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.time_messages_loyaout, parent, false);
            holder = new ViewHolderTime(v);
        }
        return holder;
    }

    /**
     * Dispatches on the holder class that onCreateViewHolder chose from the view type; position
     * indexes responceMassagesModels directly.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            final ResponseMassagesModelSugar responceMassagesModel = responceMassagesModels.get(position);
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Only messages sent by someone else get the tap listener that opens the reaction
            // popup.
            if (!mSettingsHelper.getId().equals(responceMassagesModel.getSender())) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Point point = new Point();
                        // Popup x is the right edge of the text for a bubble whose view id is
                        // item_massage_list_from. Otherwise it is the text's left edge minus half
                        // the grid width: with 40 px smiles and 4 columns, that is 80 px left of
                        // the text.
                        if (v.getId() == R.id.item_massage_list_from) {
                            point.x = (int) (holder.itemView.getX() + holder.contentText.getWidth());
                        } else {
                            int smileWidth = mContext.getResources().getDimensionPixelSize(R.dimen.height_smiles);
                            point.x = (int) (holder.itemView.getX() + holder.contentText.getX() - smileWidth * mSmileColnume / 2);
                            Log.d(TAG, String.format("onBindViewHolder %s", String.valueOf(point.x)));

                        }
                        // y comes from the row's screen location plus the text height, so the
                        // popup opens just below the text; x uses getX, which is relative to the
                        // parent.
                        int location[] = new int[2];
                        holder.itemView.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        point.y = y + holder.contentText.getHeight();
                        showPopup(mContext, point, responceMassagesModel, position);
                    }
                });
            }
            holder.contentText.setText(responceMassagesModel.getData());
            // The raw text is set first, then replaced by SmilesHelper's version, which is built
            // from the view's own CharSequence and line height.
            holder.contentText.setText(SmilesHelper.getSmiledText(mContext, holder.contentText.getText(),
                    holder.contentText.getLineHeight()));
            // The reaction id is a key of ConstantsSmiles.SMILE_IMAGES. An unknown id hides the reaction.
            if (responceMassagesModel.getResponseData() != null && ConstantsSmiles.SMILE_IMAGES.get(responceMassagesModel.getResponseData()) != null) {
                holder.smileContener.setVisibility(View.VISIBLE);
                holder.selectedSmileGif.setImageDrawable(ConstantsSmiles.SMILE_IMAGES.get(responceMassagesModel.getResponseData()));
            } else {
                // INVISIBLE, not GONE, keeps the reaction's space in the layout.
                holder.smileContener.setVisibility(View.INVISIBLE);
            }
            // Another person's message is marked read when bound. A status other than READED is
            // sent to the server, while an already READED one is only saved locally. A null status
            // throws inside the try and is ignored.
            if (!responceMassagesModel.getSender().equals(mSettingsHelper.getId())) {
                try {
                    if (!responceMassagesModel.getStatus().endsWith("READED")) {
                        mWorkWithMessegesApi.sendStatus(responceMassagesModel, "READED");
                    } else {
                        responceMassagesModel.setStatus("READED");
                        responceMassagesModel.save();
                    }
                } catch (Exception ex) {
                }
            }

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mMessagerOnItemLongClickListener.onItemLongClick(responceMassagesModel, holder.contentText);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });


        } else if (viewHolder instanceof ViewHolderInfo) {
            final ViewHolderInfo viewHolderInfo = (ViewHolderInfo) viewHolder;
            // A deleted message shows a fixed label instead of its content.
            viewHolderInfo.title.setText("Remove");
        } else if (viewHolder instanceof ViewHolderImage) {
            final ResponseMassagesModelSugar responceMassagesModel = responceMassagesModels.get(position);
            final ViewHolderImage viewHolderImage = (ViewHolderImage) viewHolder;
            Log.d(TAG, "responceMassagesModel.getId() " + responceMassagesModel.getId());
            // The image is fetched by server message id. Token type and access token are read from
            // settings on each bind and joined with a space.
            String url = ConstantURL.SERVER + "/api/messages/download-message-image?messageId=";
            GlideUrl glideUrl = new GlideUrl(url + responceMassagesModel.getIdMessages(), new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext).load(glideUrl).into(viewHolderImage.image);
            // The tap passes the message's server id on, but only if a handler was set through
            // setHandlerChatClickToImage.
            viewHolderImage.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHandlerChatClickToImage != null) {
                        mHandlerChatClickToImage.imageClick(responceMassagesModel.getIdMessages());
                    }
                }
            });
        } else if (viewHolder instanceof ViewHolderTime) {
            ResponseMassagesModelSugar responceMassagesModel = responceMassagesModels.get(position);
            ViewHolderTime viewHolderTime = (ViewHolderTime) viewHolder;
            // A time row shows getData as its heading.
            viewHolderTime.timeTitle.setText(responceMassagesModel.getData());

        }
    }

    /**
     * Marks the first matching row DELETED and saves it, but keeps it in the list. getItemViewType
     * then shows it as a remove row, unless it is an image, because IMAGE is checked first.
     */
    public void removeItem(ResponseMassagesModelSugar responceMassagesModel) {
        for (int i = 0; i < responceMassagesModels.size(); i++) {
            if (responceMassagesModels.get(i).getIdMessages() != null && responceMassagesModel.getIdMessages() != null && responceMassagesModels.get(i).getIdMessages().endsWith(responceMassagesModel.getIdMessages())) {
                responceMassagesModels.get(i).setStatus("DELETED");
                responceMassagesModels.get(i).save();
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return responceMassagesModels.size();
    }

    /**
     * The stable id that the list constructor turns on: the message's server id (a time row's is
     * its day).
     */
    @Override
    public long getItemId(int position) {
        return responceMassagesModels.get(position).getIdMessages().hashCode();
    }

    /**
     * Opens a focusable popup at p, shifted right by twice the margin and down by one margin,
     * sized four smile heights tall. The grid inside it has mSmileColnume columns.
     */
    private void showPopup(Context context, Point p, final ResponseMassagesModelSugar responceMassagesModel, final int position) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout, null, false);
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setFocusable(true);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.marginPopup);

        int OFFSET_Y = margin * 2;
        int heightSmile = mContext.getResources().getDimensionPixelSize(R.dimen.height_smiles);
        popup.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.weight_smiles_list));
        popup.setHeight(heightSmile * 4);
        // An empty BitmapDrawable background is set alongside setFocusable; on older Android
        // versions a popup needs a background to close on an outside touch.
        popup.setBackgroundDrawable(new BitmapDrawable());
        Log.d("showPopup", "showPopup " + (p.y + OFFSET_Y));
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_Y, p.y + OFFSET_Y / 2);
        TextView close = layout.findViewById(R.id.close);
        final RecyclerView list = layout.findViewById(R.id.list_items);


        list.setLayoutManager(new GridLayoutManager(mContext, mSmileColnume));
        list.setAdapter(new SmilesAdapter(new SmilesOnItemClickListener() {
            @Override
            public void onItemClick(String idSmile) {
                // The reaction is set on the shared model before the request goes out. An error
                // resets it to null and toasts the server text, but refreshes no row.
                responceMassagesModel.setResponseData(idSmile);
                mWorkWithMessegesApi.sendSmail(responceMassagesModel, new ResponseCallbackUseString() {
                    @Override
                    public void error(String responseString, Throwable t, int statuscode) {
                        Log.d(TAG, String.format("responseString %s", responseString));
                        Toast.makeText(mContext, String.valueOf(responseString), Toast.LENGTH_SHORT).show();
                        responceMassagesModel.setResponseData(null);
                    }

                    @Override
                    public void success(String response) {
                        Log.d(TAG, String.format("response %s", response));
                        // position is the one captured when the row was bound.
                        notifyItemChanged(position);
                        popup.dismiss();
                    }
                });
            }
        }));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * TIME is checked before sender. For both own and friend messages, IMAGE is checked before
     * DELETED. Example: friend as sender, a non-image type and status DELETED gives
     * ITEM_TYPE_REMOVE_FROM (3).
     */
    @Override
    public int getItemViewType(int position) {
        final ResponseMassagesModelSugar responceMassagesModel = responceMassagesModels.get(position);
        String userID = mSettingsHelper.getId();
        if (responceMassagesModel.getMessageType() != null && responceMassagesModel.getMessageType().endsWith("TIME")) {
            return ITEM_TYPE_TIME;
        }
        if (userID.equals(responceMassagesModel.getSender())) {
            if (responceMassagesModel.getMessageType() != null && responceMassagesModel.getMessageType().endsWith("IMAGE")) {
                return ITEM_TYPE_IMAGE_TO;
            } else if (responceMassagesModel.getStatus() != null && responceMassagesModel.getStatus().endsWith("DELETED")) {
                return ITEM_TYPE_REMOVE_TO;
            } else {
                return ITEM_TYPE_CONTENT_TO;
            }
        } else if (responceMassagesModel.getSender().equals(mFriend.getId())) {
            if (responceMassagesModel.getMessageType() != null && responceMassagesModel.getMessageType().endsWith("IMAGE")) {
                return ITEM_TYPE_IMAGE_FROM;
            } else if (responceMassagesModel.getStatus() != null && responceMassagesModel.getStatus().endsWith("DELETED")) {
                return ITEM_TYPE_REMOVE_FROM;
            } else {
                return ITEM_TYPE_CONTENT_FROM;
            }
        }
        return 0;

    }


    /**
     * Copies only the text into the first row whose id ends with the given id; status and reaction
     * stay as they were. Null models or ids are skipped.
     */
    public void updateItem(ResponseMassagesModelSugar responceMassagesModel) {
        for (int i = 0; i < responceMassagesModels.size(); i++) {
            if (responceMassagesModel!= null&&responceMassagesModels.get(i)!=null&&responceMassagesModels.get(i).getIdMessages() != null && responceMassagesModel.getIdMessages() != null && responceMassagesModels.get(i).getIdMessages().endsWith(responceMassagesModel.getIdMessages())) {
                ResponseMassagesModelSugar messages = responceMassagesModels.get(i);
                messages.setData(responceMassagesModel.getData());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Re-sorts in place with ComparatorMassages and redraws every row.
     */
    public void sort() {
        Collections.sort(responceMassagesModels, new ComparatorMassages());
        notifyDataSetChanged();
    }
}
