/*
 * Binds a list of store products to RecyclerView rows. Each row shows a product image fetched from
 * the server with the saved auth token, meet and mega-meet counts, a price, and a title and
 * description picked by the device's display language. Tapping a row calls itemClick on the
 * supplied listener. Tapping the buy view calls itemBuy, but only when ConnectionHelper reports an
 * internet connection.
 */
package de.dravaria.moduls.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.store.model.StoreSendModel;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.util.List;
import java.util.Locale;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so
     * the caller must notify the adapter after changing this list.
     */
    private List<StoreSendModel> mStoreModels;
    private Context mContext;
    private SettingsHelper mSettingsHelper;
    /**
     * Receives row clicks and buy requests; row clicks are dropped when it is null.
     */
    private CliclItemBuyListener mCliclItemBuyListener;

    public StoreAdapter(Context context, List<StoreSendModel> storeModels, CliclItemBuyListener cliclItemBuyListener) {
        mContext = context;
        // Created once so that every bind reuses it to read the token type and access token for
        // image requests.
        mSettingsHelper = new SettingsHelper(context);
        mStoreModels = storeModels;
        mCliclItemBuyListener = cliclItemBuyListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets its layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StoreAdapter.ViewHolder holder, int position) {
        // Final so the click listeners below capture this position's model; listeners are replaced
        // on every bind because holders are recycled across positions.
        final StoreSendModel storeSendModel = mStoreModels.get(position);
        getProductImage(holder.icon, storeSendModel.getId());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCliclItemBuyListener != null) {
                    mCliclItemBuyListener.itemClick(storeSendModel);
                }
            }
        });

        // Counts of 1000 or more show the unlimited label plus the meets word instead of a number;
        // for example, 999 goes through the format string but 1000 does not.
        if (storeSendModel.getMeetCount() < 1000) {
            holder.meets.setText(String.format(mContext.getString(R.string.store_adapter_meets), storeSendModel.getMeetCount()));
        } else
            holder.meets.setText(String.format("%s %s", mContext.getResources().getString(R.string.unlimited), mContext.getResources().getString(R.string._meets)));

        if (storeSendModel.getMegaMeetCount() < 1000) {
            holder.megaMeets.setText(String.format(mContext.getString(R.string.store_adapter_megameets), storeSendModel.getMegaMeetCount()));
        } else
            holder.megaMeets.setText(String.format("%s %s", mContext.getResources().getString(R.string.unlimited), mContext.getResources().getString(R.string._megameets)));

        // Visibility is set in both branches because a recycled holder may still be INVISIBLE from
        // an earlier row; INVISIBLE keeps the view's space in the layout.
        if (storeSendModel.getMeetCount() == 0)
            holder.meets.setVisibility(View.INVISIBLE);
        else
            holder.meets.setVisibility(View.VISIBLE);

        if (storeSendModel.getMegaMeetCount() == 0)
            holder.megaMeets.setVisibility(View.INVISIBLE);
        else
            holder.megaMeets.setVisibility(View.VISIBLE);

        // Put a space between the currency symbol and the amount
        String price = String.valueOf(storeSendModel.getPlayStorePrice());
        // Removes every digits-dot-digits run and leaves the currency part; for example, "€12.99"
        // gives valute "€" and the shown text "€ 12.99".
        String valute = price.replaceAll("\\d+\\.\\d+", "");
        holder.prices.setText(price.replace(valute, valute + " "));

        // getDisplayLanguage names the language in the default locale itself, so an English locale
        // yields "English"; any other language uses the De fields.
        if (Locale.getDefault().getDisplayLanguage().endsWith("English")) {
            holder.title.setText(String.valueOf(storeSendModel.getName()));
            // The placeholder token is replaced with the formatted price text, so prices must be
            // set before this step.
            holder.textDescription.setText(storeSendModel.getDescription().replace("[_{_-PRICEPRODUCT-_}_]", holder.prices.getText().toString()));
        } else {
            holder.title.setText(String.valueOf(storeSendModel.getNameDe()));
            holder.textDescription.setText(storeSendModel.getDescriptionDe().replace("[_{_-PRICEPRODUCT-_}_]", holder.prices.getText().toString()));
        }

        holder.buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy request is passed on only when a connection is reported; otherwise the
                // tap does nothing.
                if (new ConnectionHelper().isInternetConnected(mContext))
                    mCliclItemBuyListener.itemBuy(storeSendModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStoreModels.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binds avoid repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, megaMeets, meets, prices, textDescription, daysExprice;
        View buyNow;
        GlideImageView icon;

        public ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.title);
            megaMeets = v.findViewById(R.id.mMegaMeets);
            daysExprice = v.findViewById(R.id.mDaysExprice);
            meets = v.findViewById(R.id.mMeets);
            textDescription = v.findViewById(R.id.textDescription);
            prices = v.findViewById(R.id.prices);
            buyNow = v.findViewById(R.id.buyNow);
        }
    }

    /**
     * Builds the download URL from the server base and the product id. The Authorization header is
     * the token type, a space, then the access token, which Glide sends with the request.
     */
    private void getProductImage(GlideImageView image, String idProduct) {
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/products/" + idProduct + "/download-image", new LazyHeaders.Builder()
                .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                .build());
        image.setImageFromUrlClearCache(glideUrl);
    }

    /**
     * Implemented by the screen that hosts the list: itemClick gets the tapped row's model, and
     * itemBuy gets the model whose buy view was tapped.
     */
    public interface CliclItemBuyListener {
        void itemClick(StoreSendModel storeSendModel);

        void itemBuy(StoreSendModel storeSendModel);
    }

}
