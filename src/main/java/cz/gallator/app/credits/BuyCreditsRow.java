/*
 * List row for one credit package. onFinishInflate looks up the size, price and buy button views,
 * and bind shows a CreditPackage's size and price and keeps the package on the row. The buy button
 * then gets a BuyClickListener built from this row and the activity.
 */
package cz.gallator.app.credits;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import cz.gallator.app.R;

import billing.BuyClickListener;
import billing.CreditPackage;

import rows.ListRow;

public class BuyCreditsRow extends ListRow {

    public TextView sizeText;
    public TextView priceText;
    public CreditPackage creditPackage;
    public Button buyButton;

    public BuyCreditsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        sizeText = (TextView) findViewById(R.id.size);
        priceText = (TextView) findViewById(R.id.price);
        buyButton = (Button) findViewById(R.id.buyButton);
    }

    @Override
    public void bind(Activity context, Object parent, Object value) {
        CreditPackage item = (CreditPackage) value;
        // Kept on the row, which is the object the buy listener is given.
        creditPackage = item;

        sizeText.setText(item.size);
        priceText.setText(item.price);

        // A new listener is set on every bind, so a recycled row acts on the package it currently
        // shows.
        buyButton.setOnClickListener(new BuyClickListener(this, context));
    }
}
