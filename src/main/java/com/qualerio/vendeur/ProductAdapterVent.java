/*
 * List adapter for article rows during a sale. Each row shows the designation, reference and
 * quantity qav, and splits qav into whole packs of nuc units plus leftover units. It prices qav
 * with the tariff picked by client_type, adding TVA when use_tva is 1. When an article has a price
 * change and a positive quantity, the old total is struck through and a total at new_price is
 * shown beside it. client_type and use_tva are read on every getView, so changing them and
 * redrawing reprices all rows.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductAdapterVent extends ArrayAdapter<Article> {

    private ArrayList<Article> dataSet;
    Context mContext;
    /**
     * Must match "Tarif [1]" or "Tarif [2]" exactly to select price or price2; any other value,
     * including this empty default, selects price3.
     */
    String client_type = "";
    int colisage_v;
    /**
     * A value of 1 adds TVA to the computed price; any other value leaves it untaxed.
     */
    int use_tva = 0;

    public ProductAdapterVent(ArrayList<Article> data, Context context) {
        super(context, R.layout.article_item, data);
        this.dataSet = data;
        this.mContext = context;
    }


    @Override
    public View getView(int position, View

            convertV, ViewGroup parent) {
        Article article = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertV is ignored.
        View convertView = mInflater.inflate(R.layout.article_item, null, true);
        TextView name = convertView.findViewById(R.id.name);

        LinearLayout nuc_layout =  convertView.findViewById(R.id.nuc_layout);
        // The pack layout and the available-quantity view are hidden on every row.
        nuc_layout.setVisibility(View.GONE);
        TextView q_disponible = convertView.findViewById(R.id.disponible);
        q_disponible.setVisibility(View.GONE);
        TextView nuc = convertView.findViewById(R.id.nuc);
        TextView nuc_t = convertView.findViewById(R.id.nuc_t);
        LinearLayout colisage_t = convertView.findViewById(R.id.colisage_t);
        TextView price = convertView.findViewById(R.id.price);
        TextView colisage = convertView.findViewById(R.id.colisage);
        TextView unity = convertView.findViewById(R.id.unity);
        TextView code = convertView.findViewById(R.id.code);
        TextView quantity = convertView.findViewById(R.id.quantity);

        name.setText(article.getDesignation());
        // Example with qav 25 and nuc 12: 2 whole packs and 1 leftover unit. A nuc of 0 hides the
        // pack views instead, which also avoids dividing by zero.
        if (article.getNuc() != 0) {
            int colisage_count = article.qav / article.getNuc();
            unity.setText(" " + article.qav % article.getNuc() + " ");
            colisage.setText(" " + colisage_count + " ");
        } else {
            colisage.setVisibility(View.GONE);
            nuc.setVisibility(View.GONE);
            nuc_t.setVisibility(View.GONE);
            colisage_t.setVisibility(View.GONE);
        }

        float client_price = 0;
        System.out.println("client type from adapter = " + client_type);
        if (client_type.equals("Tarif [1]")) {
            client_price = article.qav * article.price;
        } else if (client_type.equals("Tarif [2]")) {
            client_price = article.qav * article.price2;
        } else {
            client_price = article.qav * article.price3;
        }
        if (use_tva == 1) {
            System.out.println("using tva in calculation  "+client_price);
            System.out.println("using tva  "+article.tva);
            // Adds article.tva percent of the price: 200 with a tva of 19 becomes 200 + 0.19 × 200
            // = 238.
            client_price = (float) (client_price + article.tva / 100.0 * client_price);
            System.out.println("New total  "+ client_price);
        } else {
            System.out.println("New use_tva  "+ use_tva);
        }
        SharedPreferences pref = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        // format the price with two decimals followed by the currency
        if (client_price % 1 > 0) {
            String total = "" + client_price;
            String sub = total.substring(total.indexOf('.') + 1);
            if (sub.length() > 2) {
                price.setText(total.substring(0, total.indexOf('.') + 3) + " " + pref.getString("currency", "DA"));
            } else if (sub.length() == 2) {
                price.setText(total + " " + pref.getString("currency", "DA"));
            } else {
                price.setText(total + "0" + " " + pref.getString("currency", "DA"));
            }

        } else {
            price.setText((int) client_price + ".00" + " " + pref.getString("currency", "DA"));
        }

        // Shown only for a price change with a positive quantity. The replacement total is qav ×
        // new_price and does not go through the tariff choice or the TVA step.
        if (article.price_change == true && article.qav > 0) {
            TextView new_price = convertView.findViewById(R.id.new_price);
            TextView new_price_da = convertView.findViewById(R.id.new_price_da);
            new_price.setVisibility(View.VISIBLE);
            new_price_da.setVisibility(View.VISIBLE);
            price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            client_price = article.qav * article.new_price;

            if (client_price % 1 > 0) {
                String total = "" + client_price;
                String sub = total.substring(total.indexOf('.') + 1);
                if (sub.length() > 2) {
                    new_price.setText(total.substring(0, total.indexOf('.') + 3) + " " + pref.getString("currency", "DA"));
                } else if (sub.length() == 2) {
                    new_price.setText(total + " " + pref.getString("currency", "DA"));
                } else {
                    new_price.setText(total + "0" + " " + pref.getString("currency", "DA"));
                }
            } else {
                new_price.setText((int) client_price + ".00" + " " + pref.getString("currency", "DA"));
            }
        }

        // Rows with bg set get a red background, and all others get white.
        if (article.bg) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.red));
        } else {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }

        code.setText("#" + article.getReference());
        quantity.setText(" " + article.qav);

        return convertView;

    }
}
