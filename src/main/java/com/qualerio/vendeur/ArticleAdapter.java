/*
 * Draws each Article as an article_item row showing its name, reference, stock and a split into
 * full packages plus loose units, with prices shown to two decimals. The show flag picks the price
 * layout. When show is true, the row lists three tariff prices with the stored currency, and each
 * price is hidden unless its view_tarif preference is set. When show is false, the row shows one
 * price chosen by type_client, with no currency. Callers set show and type_client directly on the
 * adapter before the rows are drawn, as ArticlesFragment does with show. Rows with choice set are
 * faded, and rows with zero stock get red quantity text.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter<Article> {

    Context mContext;

    /**
     * Read on every getView call, so a change only affects rows drawn after it.
     */
    boolean show=false;
    /**
     * Only "Tarif [1]" (price) and "Tarif [2]" (price2) are matched. Any other value, including
     * the default "", shows price3.
     */
    String type_client = "";
    int colisage_v;

    public ArticleAdapter(ArrayList<Article> data, Context context) {
        super(context, R.layout.article_item, data);
        this.dataSet = data;
        this.mContext=context;

    }

    private ArrayList<Article> dataSet;

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Article article = getItem(position);
        // A fresh view is always inflated
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root nothing is attached to a parent, so the inflated row itself is
        // returned. The passed convertView is replaced every time.
        convertView = inflater.inflate(R.layout.article_item, null, true);
        // The preferences are read once per row. "currency" falls back to "DA" when it is not set.
        SharedPreferences sharedPreferences=getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        System.out.println(sharedPreferences.getString("currency","DA"));
        ((TextView) convertView.findViewById(R.id.name)).setText(article.getDesignation().toUpperCase());


        if(show){
            convertView.findViewById(R.id.price).setVisibility(View.GONE);


            convertView.findViewById(R.id.prices).setVisibility(View.VISIBLE);

            TextView p1=convertView.findViewById(R.id.price1);

            TextView p2=convertView.findViewById(R.id.price2);

            TextView p3=convertView.findViewById(R.id.price3);

            // A value with a fraction is formatted from its Float.toString text and cut to two
            // decimals, not rounded. For example, 3.14159 gives "3.14159", which has five digits
            // after the point and becomes "3.14 DA". 12.5 gives "12.5", which has one digit and
            // gets a "0", so it shows "12.50 DA". 7.0 has a remainder of 0 and takes the int
            // branch, showing "7.00 DA".
            if(article.price % 1>0){
                String helper_price=""+article.price;
                String subString=helper_price.substring(helper_price.indexOf('.')+1);
                if(subString.length()>2){
                    helper_price = helper_price.substring(0,helper_price.indexOf('.')+3);
                    p1.setText(helper_price+" "+sharedPreferences.getString("currency","DA"));
                }else if(subString.length()==2){
                    p1.setText(helper_price+" "+sharedPreferences.getString("currency","DA"));
                }else{
                    p1.setText(helper_price+"0 "+sharedPreferences.getString("currency","DA"));
                }
            }else{
                String helper_price=""+(int)article.price;
                p1.setText(helper_price+".00 "+sharedPreferences.getString("currency","DA"));
            }

            // Formats price2 the same way into the second tariff line.
            if(article.price2 % 1>0){
                String helper_price=""+article.price2;
                String subString=helper_price.substring(helper_price.indexOf('.')+1);
                if(subString.length()>2){
                    helper_price = helper_price.substring(0,helper_price.indexOf('.')+3);
                    p2.setText(helper_price+" "+sharedPreferences.getString("currency","DA"));
                }else if(subString.length()==2){
                    p2.setText(helper_price+" "+sharedPreferences.getString("currency","DA"));
                }else{
                    p2.setText(helper_price+"0 "+sharedPreferences.getString("currency","DA"));
                }
            }else{
                String helper_price=""+(int)article.price2;
                p2.setText(helper_price+".00 "+sharedPreferences.getString("currency","DA"));
            }

            // Formats price3 the same way into the third tariff line.
            if(article.price3 % 1>0){
                String helper_price=""+article.price3;
                String subString=helper_price.substring(helper_price.indexOf('.')+1);
                if(subString.length()>2){
                    helper_price = helper_price.substring(0,helper_price.indexOf('.')+3);
                    p3.setText(helper_price+" "+sharedPreferences.getString("currency","DA"));
                }else if(subString.length()==2){
                    p3.setText(helper_price+" "+sharedPreferences.getString("currency","DA"));
                }else{
                    p3.setText(helper_price+"0 "+sharedPreferences.getString("currency","DA"));
                }
            }else{
                String helper_price=""+(int)article.price3;
                p3.setText(helper_price+".00 "+sharedPreferences.getString("currency","DA"));
            }



            // Each tariff line is shown only when its flag is true. All three default to false, so
            // with no stored flags every line is hidden and the prices block is empty.
            boolean v1 =sharedPreferences.getBoolean("view_tarif1",false);
            boolean v2 =sharedPreferences.getBoolean("view_tarif2",false);
            boolean v3 =sharedPreferences.getBoolean("view_tarif3",false);

          if(!v1){

           p1.setVisibility(View.GONE);

            }
            if(!v2){

                p2.setVisibility(View.GONE);

            }
            if(!v3){

                p3.setVisibility(View.GONE);

            }

        }else{


        // Uses the same two-decimal cutting as the show branch, but the text ends with a bare
        // space and no currency.
        if (type_client.equals("Tarif [1]")) {
            if(article.price % 1>0){
                String helper_price=""+article.getPrice();
                String subString=helper_price.substring(helper_price.indexOf('.')+1);
                if(subString.length()>2){
                    helper_price = helper_price.substring(0,helper_price.indexOf('.')+3);
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+" ");
                }else if(subString.length()==2){
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+" ");
                }else{
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+"0 ");
                }
            }else{
                String helper_price=""+(int)article.price;
                ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+".00 ");
            }
        }else if (type_client.equals("Tarif [2]")) {
            if(article.price2 % 1>0){
                String helper_price=""+article.price2;
                String subString=helper_price.substring(helper_price.indexOf('.')+1);
                if(subString.length()>2){
                    helper_price = helper_price.substring(0,helper_price.indexOf('.')+3);
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+" ");
                }else if(subString.length()==2){
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+" ");
                }else{
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+"0 ");
                }
            }else{
                String helper_price=""+(int)article.price2;
                ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+".00 ");
            }
        }else{
            if(article.price3 % 1>0){

                String helper_price=""+article.price3;
                String subString=helper_price.substring(helper_price.indexOf('.')+1);
                if(subString.length()>2){
                    helper_price = helper_price.substring(0,helper_price.indexOf('.')+3);
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+" ");
                }else if(subString.length()==2){
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+" ");
                }else{
                    ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+"0 ");
                }
            }else{
                String helper_price=""+(int)article.price3;
                ((TextView) convertView.findViewById(R.id.price)).setText(helper_price+".00 ");
            }
        }

    }

        if(article.getNuc()!=0){
            // This is integer division, so no fraction is kept.
            // For example, stock 25 with nuc 12 gives 2 packages and 25 % 12 = 1 loose unit.
            int colisage=article.getStock()/article.getNuc();
            ((TextView) convertView.findViewById(R.id.unity)).setText(" "+article.getStock()%article.getNuc()+" ");
            ((TextView) convertView.findViewById(R.id.colisage)).setText(" " + colisage+" ");
            ((TextView) convertView.findViewById(R.id.nuc)).setText(" "+article.getNuc());
        }else{
            // With nuc 0 the division above would throw ArithmeticException, so the package count,
            // nuc and their labels are hidden instead. The unity text is not set here and keeps
            // its layout value.
            convertView.findViewById(R.id.colisage).setVisibility(View.GONE);
            convertView.findViewById(R.id.nuc).setVisibility(View.GONE);
            convertView.findViewById(R.id.nuc_t).setVisibility(View.GONE);
            convertView.findViewById(R.id.colisage_t).setVisibility(View.GONE);
        }


        // A chosen article is drawn at 10% opacity and every other row fully opaque, so selected
        // items stand out as taken.
        if(article.choice){
            convertView.setAlpha(0.1f);
        }else{
            convertView.setAlpha(1);
        }
        // Only a stock of exactly 0 turns the quantity and its label red. Any other stock leaves
        // the layout's color.
        if(article.getStock()==0){
            System.out.println("red ");
            ((TextView) convertView.findViewById(R.id.quantity)).setTextColor(getContext().getResources().getColor(R.color.red));
            ((TextView) convertView.findViewById(R.id.q)).setTextColor(getContext().getResources().getColor(R.color.red));
        }
        ((TextView) convertView.findViewById(R.id.code)).setText("#"+article.getReference());


        ((TextView) convertView.findViewById(R.id.quantity)).setText(" "+article.getStock());

        return  convertView;
    }
}
