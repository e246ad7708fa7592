/*
 * Shows the detail page for one store product that arrives as a Serializable extra on the
 * launching Intent. onCreate reads the StoreSendModel first, and the two setup methods then work
 * from that single field. toolbarInit wires the back controls and sets a first title. uiInit fills
 * in the meet counts, the price, the name and description for the device language, and the
 * picture. setImage loads that picture from the server using the stored token.
 */
package de.dravaria.moduls.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.store.model.StoreSendModel;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.GlideImageView;

import java.util.Locale;

public class InfoStoreActivity extends AppCompatActivity {
    /**
     * Key for the StoreSendModel extra; StoreFragment.itemClick puts the clicked product under
     * this key before starting the activity.
     */
    public static final String TAG_MODEL = "tag_model";

    StoreSendModel mStoreSendModel;
    private SettingsHelper mSettingsHelper;

    /**
     * Used by both bt_back and back_id, so either control closes the page the same way the system
     * back key does.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before uiInit, because setImage reads the token type and access token
        // from it.
        mSettingsHelper = new SettingsHelper(this);
        setContentView(R.layout.info_store_activity);
        Intent i = getIntent();
        // Precondition: the launching intent carries extras holding a StoreSendModel under
        // TAG_MODEL.
        mStoreSendModel = (StoreSendModel) i.getExtras().getSerializable(TAG_MODEL);
        // The toolbar sets the English name first, so that uiInit's name in the device's language
        // is the one shown.
        toolbarInit();
        uiInit();
    }


    private void toolbarInit() {
        // The built-in action bar is hidden, and the layout's own title and icon views act as the
        // toolbar. The right icon is made INVISIBLE rather than GONE, so it keeps its space.
        getSupportActionBar().hide();
        ImageView back_id = findViewById(R.id.back_id);
        ImageView IconRight = findViewById(R.id.IconRight);
        FrontTextView title = findViewById(R.id.title);
        IconRight.setVisibility(View.INVISIBLE);
        title.setText(mStoreSendModel.getName());
        back_id.setImageResource(R.mipmap.custom_left_arrow);
        findViewById(R.id.bt_back).setOnClickListener(listener);
        back_id.setOnClickListener(listener);
    }

    private void uiInit() {
        GlideImageView glideImageView = findViewById(R.id.icon);
        FrontTextView title = findViewById(R.id.title);
        FrontTextView mMeets = findViewById(R.id.mMeets);
        FrontTextView mMegaMeets = findViewById(R.id.mMegaMeets);
        FrontTextView mDaysExprice = findViewById(R.id.mDaysExprice);
        FrontTextView prices = findViewById(R.id.prices);
        FrontTextView textDescription = findViewById(R.id.textDescription);

        // A count of 1000 or more is shown as the unlimited text instead of a number. For example,
        // 20 is formatted into store_adapter_meets, while 1000 becomes "unlimited" plus the _meets
        // string.
        if (mStoreSendModel.getMeetCount() < 1000) {
            mMeets.setText(String.format(getString(R.string.store_adapter_meets), mStoreSendModel.getMeetCount()));
        } else {
            mMeets.setText(getResources().getString(R.string.unlimited) + " " + getResources().getString(R.string._meets));
        }

        if (mStoreSendModel.getMegaMeetCount() < 1000) {
            mMegaMeets.setText(String.format(getString(R.string.store_adapter_megameets), mStoreSendModel.getMegaMeetCount()));
        } else {
            mMegaMeets.setText(getResources().getString(R.string.unlimited) + " " + getResources().getString(R.string._megameets));
        }

        // The regex deletes the digits-dot-digits part, so what is left is the currency text. For
        // example, "€3.99" gives valute "€", and the replace turns it into "€ 3.99". If there is
        // no dotted number, valute is the whole string and only a trailing space is added.
        String price = String.valueOf(mStoreSendModel.getPlayStorePrice());
        String valute = price.replaceAll("\\d+\\.\\d+", "");
        prices.setText(price.replace(valute, valute + " "));

        // getDisplayLanguage names the default language in that same language, so an English
        // device yields "English". Every other language falls through to the German name and
        // description.
        if (Locale.getDefault().getDisplayLanguage().endsWith("English")) {
            title.setText(String.valueOf(mStoreSendModel.getName()));
            // The placeholder takes the already formatted text of the prices view, so the price
            // has to be set above before this runs.
            textDescription.setText(mStoreSendModel.getDescription().replace("[_{_-PRICEPRODUCT-_}_]", prices.getText().toString()));
        } else {
            title.setText(String.valueOf(mStoreSendModel.getNameDe()));
            textDescription.setText(mStoreSendModel.getDescriptionDe().replace("[_{_-PRICEPRODUCT-_}_]", prices.getText().toString()));
        }
        setImage(glideImageView, mStoreSendModel.getId());
    }

    private void setImage(GlideImageView image, String idProduct) {
        // The image URL is built from the product id. The Authorization header is the token type
        // and the access token joined by one space, which is the same scheme StoreFragment uses.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/products/" + idProduct + "/download-image", new LazyHeaders.Builder()
                .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                .build());
        image.setImageFromUrlClearCache(glideUrl);
    }

}
