/*
 * Edits a stored bon of one client. Its lines are loaded into articles and changed in three ways:
 * an add dialog, a per-line quantity and price dialog, and a long-press delete. update_total_bon
 * recomputes the remise and the totals after each line delete and each OK in the quantity dialog.
 * On save the stored bon is undone: the old quantities go back into stock and the old total is
 * taken off the client's solde. A new bon is then written from the edited lines, their quantities
 * leave stock and the new total is added to the solde before ViewActivity opens. The listeners
 * share articles and the local list codes, which every add and delete keeps in step, and save
 * reads somme, rm and rm_value as update_total_bon last left them.
 */
package com.qualerio.vendeur;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EditActivity extends AppCompatActivity {
    /**
     * Lines of the bon as edited on screen. They are loaded from the stored bon, grown by the add
     * dialog and shrunk by deletion, and the quantity dialog changes each line's qav, price_change
     * and new_price in place on these same objects.
     */
    ArrayList<Article> articles;
    /**
     * Filtered copy of the add dialog's candidates, rebuilt on each search keystroke. While the
     * search box holds text, clicked list positions index into this list instead of the full one.
     */
    ArrayList<Article> articlesForSearch;
    /**
     * Adapter of the main list. A new one is built over articles after every change, with the
     * client type and TVA flag copied onto it each time.
     */
    ProductAdapterVent articleAdapter2;
    /**
     * Adapter of the add dialog's list, replaced whenever the search text changes.
     */
    ArticleAdapter articleAdapter;
    ListView list;
    /**
     * Total of all lines before any remise, with TVA included when use_tva is 1; it is what
     * total_bon shows.
     */
    float somme2 = 0;
    /**
     * Sum of the amounts taken off by the chosen remise; it is stored with the new bon and shown
     * next to the percent.
     */
    float rm_value = 0;
    /**
     * Copied from the client. A value of 1 adds each article's tva percent to its line amount; any
     * other value leaves amounts without it.
     */
    int use_tva = 0;
    /**
     * Remises for the client's type, loaded once in onCreate and scanned by update_total_bon from
     * the last entry to the first.
     */
    ArrayList<Remise> remises;
    /**
     * Stored bon being edited; it is set to -1 when the intent carries no extras.
     */
    int bon_id;
    String name;
    /**
     * The client's tarif type. "Tarif [1]" picks price, "Tarif [2]" picks price2, and any other
     * value picks price3, wherever a unit price is needed.
     */
    String type = "";
    /**
     * Old bon total as text. At save it is parsed with Float.parseFloat and taken back off the
     * client's solde before the new total is added.
     */
    String value;
    TextView somme_view;
    /**
     * Net total after the remise, with TVA included when use_tva is 1; it is saved as the new
     * bon's amount and added to the solde.
     */
    float somme = 0;
    /**
     * Client code, used for every client lookup and solde update in this screen.
     */
    String id;
    /**
     * Whole colis counted for the last remise tried. After a match it is that remise's count, and
     * it is passed again to checkifverified when each line's discount is decided.
     */
    float colis = 0;
    /**
     * Percentage of the chosen remise, or 0 when none matched; any value above 0 turns the
     * discount and the remise section on.
     */
    float rm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vent);

        Button add = findViewById(R.id.add);

        // On first start the values come from the intent; after recreation they come from the
        // Bundle written by onSaveInstanceState, under the same keys.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                name = null;
                bon_id = -1;
                value = null;
                id = null;
            } else {
                name = extras.getString("name");
                bon_id = extras.getInt("bon_id");
                value = extras.getString("value");
                id = extras.getString("client_id");
            }
        } else {
            name = (String) savedInstanceState.getSerializable("name");
            id = (String) savedInstanceState.getSerializable("client_id");
            // onSaveInstanceState stores bon_id as a boxed Integer, so this cast unboxes it.
            bon_id = (Integer) savedInstanceState.getSerializable("bon_id");
            value = (String) savedInstanceState.getSerializable("value");
        }
        System.out.println(value + "---------------------");
        // The client is read once here: its type picks the price column and the remises, and its
        // TVA flag feeds update_total_bon.
        DatabaseManager databaseManager = new DatabaseManager(this);
        Client client = databaseManager.getClient(id);
        type = client.type_client;
        use_tva = client.use_tva;
        remises = databaseManager.getRemises(type);


        Button save = findViewById(R.id.save_);
        // Save replaces the stored bon with the edited lines. Any line with qav 0 blocks the save
        // and is flagged; otherwise the old bon is undone in stock and solde before the new one is
        // written.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client is read again at click time; when it is null the click does nothing.
                Client client = databaseManager.getClient(id);
                if (client != null) {
                    if (articles.size() == 0) {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_article), Snackbar.LENGTH_LONG).show();
                    } else {
                        boolean stop = false;
                        // Every line's bg flag is rewritten, true for a zero quantity and false
                        // otherwise, so flags left by an earlier blocked save are cleared on this
                        // pass.
                        for (int i = articles.size() - 1; i >= 0; i--) {
                            if (articles.get(i).qav == 0) {
                                articles.get(i).bg = true;
                                stop = true;

                            } else {
                                articles.get(i).bg = false;
                            }
                        }
                        if (stop) {
                            // A new adapter is built so the list redraws with the bg flags just
                            // set.
                            articleAdapter2 = new ProductAdapterVent(articles, EditActivity.this);
                            articleAdapter2.client_type = client.type_client;
                            articleAdapter2.use_tva = client.use_tva;
                            list.setAdapter(articleAdapter2);
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.article_sans_quantity), Snackbar.LENGTH_LONG).show();
                        } else {
                            // The stored lines are read before deleteBon. Each old qav is added
                            // back onto the current stock, so the later subtraction starts from a
                            // stock that holds none of this bon's goods.
                            ArrayList<Article> articles1 = databaseManager.getBonArticles(bon_id);
                            for (int i = articles1.size() - 1; i >= 0; i--) {
                                Article article = databaseManager.getArticle(articles1.get(i).code);
                                databaseManager.updateArticleQuantity(article.getCode(), article.stock + articles1.get(i).qav);
                            }
                            databaseManager.deleteBon(bon_id);
                            System.out.println(value);
                            // The old total is taken off the solde here, and the new total is
                            // added once the lines are written. Example: solde 1000, value "300"
                            // and somme 350 give 700, then 1050.
                            databaseManager.updateClientSolde(client.getCode(), client.getSolde() - Float.parseFloat(value));
                            // The new bon carries somme, rm and rm_value as update_total_bon last
                            // computed them. It also carries the current date-time in the default
                            // locale's format and the result of getMacAddress. A result of -1
                            // skips writing lines, stock and solde.
                            long l = databaseManager.insertBon(new Operation(1, somme, id, 0, DateFormat.getDateTimeInstance().format(new Date()), name, getMacAddress()), rm, rm_value);
                            if (l != -1) {
                                for (int i = articles.size() - 1; i >= 0; i--) {
                                    // Each line is stored with a flag of 1 when update_total_bon
                                    // marked it as part of the chosen remise, else 0.
                                    if (articles.get(i).remise)
                                        databaseManager.insertArticleBon(articles.get(i), l, type, 1);
                                    else
                                        databaseManager.insertArticleBon(articles.get(i), l, type, 0);
                                    // The stock is read back after the old quantities were
                                    // restored above, so subtracting qav gives the new stored
                                    // stock, also for an article deleted and then added again.
                                    databaseManager.updateArticleQuantity(articles.get(i).getCode(), databaseManager.getArticle(articles.get(i).getCode()).getStock() - articles.get(i).qav);
                                }
                                // The client is read again because its solde in the database
                                // changed above, while the object read at the start of the click
                                // still holds the old value.
                                Client client2 = databaseManager.getClient(id);
                                databaseManager.updateClientSolde(id, client2.solde + somme);
                            }
                            // ViewActivity receives the value returned by insertBon cast to int,
                            // the new total as text, and today's date as yyyy-MM-dd. The stored
                            // bon itself uses the locale date-time format.
                            Intent intent = new Intent(EditActivity.this, ViewActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("bon_id", (int) l);
                            intent.putExtra("value", "" + somme);
                            intent.putExtra("client_id", id);
                            Date dNow = Calendar.getInstance().getTime();
                            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                            intent.putExtra("date", ft.format(dNow));
                            startActivity(intent);
                            // Finishing removes this screen, so going back from ViewActivity does
                            // not return to the edit of the deleted bon.
                            EditActivity.this.finish();
                        }
                    }
                }
            }
        });
        // somme_view must be found before update_total_bon runs below, because that method writes
        // the total into it.
        somme_view = findViewById(R.id.total_bon);
        changeColor();

        // Codes of the articles on the bon. The add dialog hides these codes and refuses to add
        // one twice, and deleting a line removes its code so the article can be picked again.
        ArrayList<String> codes = new ArrayList<>();

        TextView name_view = findViewById(R.id.name_v);

        name_view.setText(name);

        articles = databaseManager.getBonArticles(bon_id);

        // Totals are computed from the stored lines before the stock loop below; that loop changes
        // only stock and nuc, which the totals do not read.
        update_total_bon();
        list = findViewById(R.id.list);
        // The adapter is built over the same articles list the listeners below change.
        ProductAdapterVent adapter = new ProductAdapterVent(articles, EditActivity.this);
        adapter.client_type = client.type_client;
        adapter.use_tva = client.use_tva;
        list.setAdapter(adapter);

        // Each line's stock becomes the current stored stock plus the quantity this bon already
        // holds, so the plus buttons treat that quantity as available. Example: stored stock 20
        // and qav 5 give 25, so qav can reach 25. nuc is taken from the current article.
        for (int i = articles.size() - 1; i >= 0; i--) {

            Article article = databaseManager.getArticle(articles.get(i).code);
            articles.get(i).stock = article.stock + articles.get(i).qav;
            articles.get(i).nuc = article.nuc;

            codes.add(articles.get(i).getCode());
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog fills the screen and lists every article priced for the client's
                // type except those already on the bon.
                final Dialog dialog = new Dialog(EditActivity.this);
                dialog.setContentView(R.layout.list_article_vent);
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                ListView listView = dialog.findViewById(R.id.list);
                Button save = dialog.findViewById(R.id.save);

                ArrayList<Article> articles1 = databaseManager.getAllArticlesTarif(client.type_client);

                // Removal runs from the end, so removing an index does not shift the entries still
                // to be checked.
                for (int i = articles1.size() - 1; i >= 0; i--) {
                    System.out.println(articles1.get(i).toString());
                    if (codes.contains(articles1.get(i).getCode())) {
                        articles1.remove(i);
                    }
                }
                TextInputEditText search = dialog.findViewById(R.id.search);

                search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                        // ArrayList.clone is shallow, so the filtered list holds the same Article
                        // objects as articles1, and a choice flag set in one list shows in the
                        // other.
                        articlesForSearch = (ArrayList<Article>) articles1.clone();

                        // An empty search restores the full candidate list, so positions again
                        // index articles1.
                        if (TextUtils.isEmpty(s.toString())) {
                            articleAdapter = new ArticleAdapter(articles1, EditActivity.this);
                            articleAdapter.type_client = type;
                            listView.setAdapter(articleAdapter);
                        } else {
                            // Matching is case-insensitive, on designation or reference. Example:
                            // the query "abc" keeps an article whose reference is "XABC1".
                            String query = s.toString().toLowerCase();
                            for (int i = articlesForSearch.size() - 1; i >= 0; i--) {
                                if (!articlesForSearch.get(i).getDesignation().toLowerCase().contains(query) && !articlesForSearch.get(i).getReference().toLowerCase().contains(query)) {
                                    articlesForSearch.remove(i);
                                }
                            }
                            articleAdapter = new ArticleAdapter(articlesForSearch, EditActivity.this);
                            articleAdapter.type_client = type;
                            listView.setAdapter(articleAdapter);
                        }
                    }


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });


                // The initial adapter shows every candidate before any text is typed.
                articleAdapter = new ArticleAdapter(articles1, EditActivity.this);
                articleAdapter.type_client = type;
                listView.setAdapter(articleAdapter);


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The search box decides what a position refers to: articles1 when it is
                        // empty, articlesForSearch otherwise, matching the adapter the TextWatcher
                        // last set.
                        if (TextUtils.isEmpty(((TextInputEditText) dialog.findViewById(R.id.search)).getText())) {
                            // A click toggles choice. Deselecting drops the code and the first
                            // line in articles with the same code and restores the row's alpha;
                            // selecting adds the Article object itself and dims the row.
                            if (articles1.get(position).choice) {
                                articles1.get(position).choice = false;
                                view.setAlpha(1);
                                codes.remove(articles1.get(position).code);

                                for (int i = articles.size() - 1; i >= 0; i--) {
                                    if (articles.get(i).getCode().equals(articles1.get(position).getCode())) {
                                        articles.remove(i);
                                        break;
                                    }
                                }

                            } else {
                                articles1.get(position).choice = true;
                                if (!codes.contains(articles1.get(position).getCode())) {
                                    articles.add(articles1.get(position));
                                    codes.add(articles1.get(position).getCode());
                                    view.setAlpha(0.1f);
                                }
                            }
                        } else {
                            // Same toggle as above, but on the filtered list.
                            if (articlesForSearch.get(position).choice) {
                                articlesForSearch.get(position).choice = false;
                                view.setAlpha(1);
                                codes.remove(articlesForSearch.get(position).code);

                                for (int i = articles.size() - 1; i >= 0; i--) {
                                    if (articles.get(i).getCode().equals(articlesForSearch.get(position).getCode())) {
                                        articles.remove(i);
                                        break;
                                    }
                                }

                            } else {

                                // In this branch a selection also needs the article's tarif to
                                // equal the client type or the text "null"; other articles only
                                // show a message.
                                if (articlesForSearch.get(position).tarif.equals(client.type_client) || articlesForSearch.get(position).tarif.equals("null")) {
                                    articlesForSearch.get(position).choice = true;
                                    if (!codes.contains(articlesForSearch.get(position).getCode())) {
                                        articles.add(articlesForSearch.get(position));
                                        codes.add(articlesForSearch.get(position).getCode());
                                        view.setAlpha(0.1f);
                                    }
                                } else {


                                    Snackbar.make(findViewById(android.R.id.content), "Cet article est non disponible pour ce type de client", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
                // The dialog's save rebuilds the main list from articles so the added or removed
                // lines appear, then closes the dialog.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleAdapter2 = new ProductAdapterVent(articles, EditActivity.this);
                        articleAdapter2.client_type = client.type_client;
                        articleAdapter2.use_tva = client.use_tva;
                        list.setAdapter(articleAdapter2);
                        dialog.dismiss();
                    }
                });
            }
        });
        // A long press asks for confirmation, and the positive button deletes the pressed line.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                final int pos = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
                builder.setTitle(getResources().getString(R.string.sure));
                builder.setMessage(getResources().getString(R.string.delete)).setCancelable(false).setPositiveButton(R.string.save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // Removing the code lets the article show again in the add dialog.
                                // Stock is left alone: at save, every line of the stored bon gets
                                // its old qav back, including a deleted one.
                                codes.remove(articles.get(pos).getCode());
                                articles.remove(pos);

                                articleAdapter2 = new ProductAdapterVent(articles, EditActivity.this);
                                articleAdapter2.use_tva = client.use_tva;
                                articleAdapter2.client_type = client.type_client;
                                list.setAdapter(articleAdapter2);
                                // Totals are recomputed, since a removed line can change which
                                // remise qualifies.
                                update_total_bon();


                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                // The button colors are set after show(), once the dialog's buttons exist.
                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                pbutton.setTextColor(Color.parseColor("#3498db"));
                nbutton.setTextColor(Color.parseColor("#3498db"));
                return true;
            }
        });

        // A tap opens the line's quantity dialog. It cannot be cancelled, and only OK dismisses
        // it; OK rebuilds the list and recomputes the totals.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Dialog dialog_product = new Dialog(EditActivity.this);
                dialog_product.setCancelable(false);
                dialog_product.setContentView(R.layout.vent_dialog);
                final TextView name = dialog_product.findViewById(R.id.name);
                final TextView price = dialog_product.findViewById(R.id.price);
                final TextView new_price = dialog_product.findViewById(R.id.new_price);
                TextView code = dialog_product.findViewById(R.id.code);
                final TextView nuc = dialog_product.findViewById(R.id.nuc);
                final TextView colisage = dialog_product.findViewById(R.id.colisage);
                final TextView unity = dialog_product.findViewById(R.id.unity);
                final TextView quantity = dialog_product.findViewById(R.id.quantity);
                ImageView plus_colisage = dialog_product.findViewById(R.id.plus_colisage);
                ImageView plus_unity = dialog_product.findViewById(R.id.plus_unity);
                ImageView moin_colisage = dialog_product.findViewById(R.id.moin_colisage);
                ImageView moin_unity = dialog_product.findViewById(R.id.moin_unity);
                final TextView nb_unity = dialog_product.findViewById(R.id.nb_unity);
                final TextView nb_colisage = dialog_product.findViewById(R.id.nb_colisage);
                TextView qt_total = dialog_product.findViewById(R.id.quantity_total);
                final TextView cost = dialog_product.findViewById(R.id.cost);
                LinearLayout nuc_layout = dialog_product.findViewById(R.id.nuc_layout);
                LinearLayout colisage_t = dialog_product.findViewById(R.id.colisage_t);

                name.setText(articles.get(position).getDesignation());
                LinearLayout nb_colisage_layout = dialog_product.findViewById(R.id.nb_colisage_layout);

                // Tapping the price opens a price override dialog that shows the tarif price for
                // the client's type.
                price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(EditActivity.this);
                        dialog.setContentView(R.layout.change_price);
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                        TextView old_price = dialog.findViewById(R.id.old_price);
                        float p = 0;

                        if (type.equals("Tarif [1]")) {
                            p = articles.get(position).getPrice();
                        } else if (type.equals("Tarif [2]")) {
                            p = articles.get(position).price2;
                        } else
                            p = articles.get(position).price3;

                        // Formatting used for every amount: a fractional value keeps two decimals
                        // by cutting, not rounding, and a whole value gets ".00". Examples: 12.345
                        // gives "12.34", 12.5 gives "12.50", and 12 gives "12.00".
                        if (p % 1 > 0) {
                            String s = "" + p;
                            String p2 = s.substring(s.indexOf('.') + 1);
                            if (p2.length() > 2) {
                                s = s.substring(0, s.indexOf('.') + 3);
                                old_price.setText(s + " ");
                            } else
                            if (p2.length() == 2) {
                                old_price.setText(s + " ");
                            } else {
                                old_price.setText(s + "0 ");
                            }
                        } else {
                            int pr = (int) p;
                            old_price.setText(pr + ".00 ");
                        }


                        final TextInputEditText valeur = dialog.findViewById(R.id.valeur);

                        Button exit = dialog.findViewById(R.id.exit);
                        Button change = dialog.findViewById(R.id.change);

                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        change.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry is trimmed, so spaces alone count as empty.
                                String txt = valeur.getText().toString().trim();
                                // Empty input, or a lone ".", drops the overridden price and
                                // recomputes cost as qav times the client's tarif price.
                                if (TextUtils.isEmpty(txt) || txt.equals(".")) {
                                    // Clearing new_price and price_change makes every later cost
                                    // use the tarif price again.
                                    articles.get(position).price_change = false;
                                    articles.get(position).new_price = 0;
                                    new_price.setVisibility(View.INVISIBLE);
                                    float c;
                                    if (type.equals("Tarif [1]")) {
                                        c = articles.get(position).qav * articles.get(position).price;
                                    } else if (type.equals("Tarif [2]")) {
                                        c = articles.get(position).qav * articles.get(position).price2;
                                    } else
                                        c = articles.get(position).qav * articles.get(position).price3;

                                    if (c % 1 > 0) {
                                        String s = "" + c;
                                        String p2 = s.substring(s.indexOf('.') + 1);
                                        if (p2.length() > 2) {
                                            s = s.substring(0, s.indexOf('.') + 3);
                                            cost.setText(s + " ");
                                        } else
                                        if (p2.length() == 2) {
                                            cost.setText(s + " ");
                                        } else {
                                            cost.setText(s + "0 ");
                                        }
                                    } else {
                                        int pri = (int) c;
                                        cost.setText(pri + ".00 ");
                                    }

                                    // The strike-through bit is cleared with a mask, so other
                                    // paint flags stay.
                                    price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                } else {

                                    // A non-empty entry becomes the line's new_price: the tarif
                                    // price is struck through and the new one is shown beside it.
                                    // The text must parse as a float.
                                    price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    new_price.setVisibility(View.VISIBLE);
                                    float p1 = Float.parseFloat(txt);

                                    if (p1 % 1 > 0) {
                                        String s = "" + p1;
                                        String p2 = s.substring(s.indexOf('.') + 1);
                                        if (p2.length() > 2) {
                                            s = s.substring(0, s.indexOf('.') + 3);
                                            new_price.setText(s + " ");
                                        } else
                                        if (p2.length() == 2) {
                                            new_price.setText(s + " ");
                                        } else {
                                            new_price.setText(s + "0 ");
                                        }
                                    } else {
                                        int pr = (int) p1;
                                        new_price.setText(pr + ".00 ");
                                    }

                                    // price_change is set just above, so the cost is new_price
                                    // times qav.
                                    articles.get(position).price_change = true;
                                    articles.get(position).new_price = Float.parseFloat(txt);
                                    float p3;
                                    if (articles.get(position).price_change) {
                                        p3 = articles.get(position).qav * articles.get(position).new_price;
                                    } else {
                                        p3 = articles.get(position).qav * articles.get(position).price;
                                    }

                                    if (p3 % 1 > 0) {
                                        String s = "" + p3;
                                        String p2 = s.substring(s.indexOf('.') + 1);
                                        if (p2.length() > 2) {
                                            s = s.substring(0, s.indexOf('.') + 3);
                                            cost.setText(s + " ");
                                        } else
                                        if (p2.length() == 2) {
                                            cost.setText(s + " ");
                                        } else {
                                            cost.setText(s + "0 ");
                                        }
                                    } else {
                                        int pr = (int) p3;
                                        cost.setText(pr + ".00 ");
                                    }

                                }

                                // Only the price dialog closes here; the bon total is recomputed
                                // when OK is pressed in the quantity dialog.
                                dialog.dismiss();
                            }
                        });
                    }
                });


                // With nuc above 1 the quantity shows as whole colis plus leftover units. Example:
                // qav 27 and nuc 12 give 2 colis and 3 units.
                if (articles.get(position).getNuc() > 1) {
                    int nbColisage = (int) ((float) articles.get(position).qav / articles.get(position).getNuc());
                    int nbUnity = (articles.get(position).qav) % articles.get(position).getNuc();
                    nb_colisage.setText(" " + nbColisage);
                    nb_unity.setText(" " + nbUnity);
                } else {
                    nb_unity.setText(" " + articles.get(position).qav);
                }

                Button ok = dialog_product.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // bg is cleared whatever the quantity, removing any mark left by a blocked
                        // save.
                        if (articles.get(position).qav > 0) {
                            articles.get(position).bg = false;

                        } else {
                            articles.get(position).bg = false;
                        }
                        dialog_product.dismiss();
                        // The new adapter shows the changed quantity and price; update_total_bon
                        // then redoes the remise choice and all totals.
                        articleAdapter2 = new ProductAdapterVent(articles, EditActivity.this);
                        articleAdapter2.client_type = type;
                        articleAdapter2.use_tva = client.use_tva;
                        list.setAdapter(articleAdapter2);
                        update_total_bon();
                    }
                });


                // The code, the total quantity and the cost below show the line's state when the
                // dialog opens.
                code.setText("#" + articles.get(position).getCode());

                qt_total.setText(" " + articles.get(position).qav + " ");


                // The line cost uses new_price when the price was overridden, else the client's
                // tarif price.
                float c = 0;
                if (articles.get(position).price_change) {
                    c = articles.get(position).qav * articles.get(position).new_price;
                } else {
                    if (type.equals("Tarif [1]")) {
                        c = articles.get(position).qav * articles.get(position).price;
                    } else if (type.equals("Tarif [2]")) {
                        c = articles.get(position).qav * articles.get(position).price2;
                    } else
                        c = articles.get(position).qav * articles.get(position).price3;
                }
                if (c % 1 > 0) {
                    String s = "" + c;
                    String p2 = s.substring(s.indexOf('.') + 1);
                    if (p2.length() > 2) {
                        s = s.substring(0, s.indexOf('.') + 3);
                        cost.setText(s + " ");
                    } else
                    if (p2.length() == 2) {
                        cost.setText(s + " ");
                    } else {
                        cost.setText(s + "0 ");
                    }
                } else {
                    int pr = (int) c;
                    cost.setText(pr + ".00 ");
                }


                // pos is a final copy of position for the listeners below, which change
                // articles.get(pos).qav in place.
                final int pos = position;
                View.OnClickListener plus_colisage_click = new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // A colis is added only if the stock covers it. Example: stock 30, qav 24
                        // and nuc 12 need 36, which is above 30, so nothing changes.
                        if (articles.get(pos).getStock() >= articles.get(pos).qav + articles.get(pos).getNuc()) {
                            articles.get(pos).qav = articles.get(pos).qav + articles.get(pos).getNuc();
                            int colisage1 = (int) ((float) articles.get(pos).qav / articles.get(pos).getNuc());
                            int unity1 = (articles.get(pos).qav) % articles.get(pos).getNuc();
                            nb_colisage.setText(" " + colisage1);
                            nb_unity.setText(" " + unity1);
                            qt_total.setText(" " + articles.get(pos).qav + " ");
                            float c = 0;
                            if (articles.get(pos).price_change) {
                                c = articles.get(pos).qav * articles.get(pos).new_price;
                            } else {
                                if (type.equals("Tarif [1]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price;
                                } else if (type.equals("Tarif [2]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price2;
                                } else
                                    c = articles.get(pos).qav * articles.get(pos).price3;
                            }
                            if (c % 1 > 0) {
                                String s = "" + c;
                                String p2 = s.substring(s.indexOf('.') + 1);
                                if (p2.length() > 2) {
                                    s = s.substring(0, s.indexOf('.') + 3);
                                    cost.setText(s + " ");
                                } else
                                if (p2.length() == 2) {
                                    cost.setText(s + " ");
                                } else {
                                    cost.setText(s + "0 ");
                                }
                            } else {
                                int pr = (int) c;
                                cost.setText(pr + ".00 ");
                            }
                            if (articles.get(pos).getNuc() > 1) {
                                // colisageS is the whole colis left in stock and unityS the
                                // leftover units. Example: stock 30, qav 12 and nuc 12 leave 18,
                                // shown as 1 colis and 6 units.
                                int colisageS = (int) ((float) (articles.get(pos).getStock() - articles.get(pos).qav) / articles.get(pos).getNuc());
                                int unityS = (articles.get(pos).getStock() - articles.get(pos).qav) % articles.get(pos).getNuc();
                                unity.setText(" " + unityS + " ");
                                colisage.setText(" " + colisageS + " ");
                                nuc.setText(" " + articles.get(pos).getNuc());
                            }
                            // The remaining stock is refreshed on every step, with or without
                            // colis rows.
                            quantity.setText(" " + (articles.get(pos).getStock() - articles.get(pos).qav));


                        }

                    }
                };
                // Each step button gets RepeatListener as its touch listener, with its click
                // listener passed in.
                plus_colisage.setOnTouchListener(new RepeatListener(400, 100, plus_colisage_click));

                View.OnClickListener moin_colisage_click = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A colis is removed only when qav holds one. Example: qav 30 and nuc 12
                        // give 18; with qav 10 nothing changes.
                        if (articles.get(pos).qav >= articles.get(pos).getNuc()) {
                            articles.get(pos).qav = articles.get(pos).qav - articles.get(pos).getNuc();
                            int colisage1 = (int) ((float) articles.get(pos).qav / articles.get(pos).getNuc());
                            int unity1 = (articles.get(pos).qav) % articles.get(pos).getNuc();
                            nb_colisage.setText(" " + colisage1);
                            nb_unity.setText(" " + unity1);
                            qt_total.setText(" " + articles.get(pos).qav + " ");
                            float c = 0;
                            if (articles.get(pos).price_change) {
                                c = articles.get(pos).qav * articles.get(pos).new_price;
                            } else {
                                if (type.equals("Tarif [1]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price;
                                } else if (type.equals("Tarif [2]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price2;
                                } else
                                    c = articles.get(pos).qav * articles.get(pos).price3;
                            }
                            if (c % 1 > 0) {
                                String s = "" + c;
                                String p2 = s.substring(s.indexOf('.') + 1);
                                if (p2.length() > 2) {
                                    s = s.substring(0, s.indexOf('.') + 3);
                                    cost.setText(s + " ");
                                } else
                                if (p2.length() == 2) {
                                    cost.setText(s + " ");
                                } else {
                                    cost.setText(s + "0 ");
                                }
                            } else {
                                int pr = (int) c;
                                cost.setText(pr + ".00 ");
                            }
                            if (articles.get(pos).getNuc() > 1) {
                                int colisageS = (int) ((float) (articles.get(pos).getStock() - articles.get(pos).qav) / articles.get(pos).getNuc());
                                int unityS = (articles.get(pos).getStock() - articles.get(pos).qav) % articles.get(pos).getNuc();
                                unity.setText(" " + unityS + " ");
                                colisage.setText(" " + colisageS + " ");
                                nuc.setText(" " + articles.get(pos).getNuc());
                            }
                            quantity.setText(" " + (articles.get(pos).getStock() - articles.get(pos).qav));

                        }
                    }
                };
                moin_colisage.setOnTouchListener(new RepeatListener(400, 100, moin_colisage_click));


                View.OnClickListener moin_unity_click = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each step takes one unit; at qav 0 the step does nothing.
                        if (articles.get(pos).qav >= 1) {
                            articles.get(pos).qav = articles.get(pos).qav - 1;
                            // A nuc of 0 counts as 1 in the remainder, which is shown only for
                            // nuc 2 and more.
                            int colisage1 = (int) ((float) articles.get(pos).qav / articles.get(pos).getNuc());
                            int unity1 = (articles.get(pos).qav) % Math.max(1, articles.get(pos).getNuc());
                            nb_colisage.setText(" " + colisage1);
                            if (articles.get(pos).getNuc() < 2)
                                nb_unity.setText(" " + articles.get(pos).qav);
                            else
                                nb_unity.setText(" " + unity1);
                            qt_total.setText(" " + articles.get(pos).qav + " ");
                            float c = 0;
                            if (articles.get(pos).price_change) {
                                c = articles.get(pos).qav * articles.get(pos).new_price;
                            } else {
                                if (type.equals("Tarif [1]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price;
                                } else if (type.equals("Tarif [2]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price2;
                                } else
                                    c = articles.get(pos).qav * articles.get(pos).price3;
                            }
                            if (c % 1 > 0) {
                                String s = "" + c;
                                String p2 = s.substring(s.indexOf('.') + 1);
                                if (p2.length() > 2) {
                                    s = s.substring(0, s.indexOf('.') + 3);
                                    cost.setText(s + " ");
                                } else
                                if (p2.length() == 2) {
                                    cost.setText(s + " ");
                                } else {
                                    cost.setText(s + "0 ");
                                }
                            } else {
                                int pr = (int) c;
                                cost.setText(pr + ".00 ");
                            }
                            if (articles.get(pos).getNuc() > 1) {
                                int colisageS = (int) ((float) (articles.get(pos).getStock() - articles.get(pos).qav) / articles.get(pos).getNuc());
                                int unityS = (articles.get(pos).getStock() - articles.get(pos).qav) % articles.get(pos).getNuc();
                                unity.setText(" " + unityS + " ");
                                colisage.setText(" " + colisageS + " ");
                                nuc.setText(" " + articles.get(pos).getNuc());
                            }
                            quantity.setText(" " + (articles.get(pos).getStock() - articles.get(pos).qav));


                        }
                    }
                };
                moin_unity.setOnTouchListener(new RepeatListener(400, 100, moin_unity_click));

                View.OnClickListener plus_unity_click = new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // One unit is added only while stock is above qav. Example: stock 25 and
                        // qav 25 leave qav as is.
                        if ((articles.get(pos).getStock() - articles.get(pos).qav) >= 1) {
                            articles.get(pos).qav = articles.get(pos).qav + 1;
                            int colisage1 = (int) ((float) articles.get(pos).qav / articles.get(pos).getNuc());
                            int unity1 = (articles.get(pos).qav) % Math.max(1, articles.get(pos).getNuc());
                            nb_colisage.setText(" " + colisage1);
                            if (articles.get(pos).getNuc() < 2)
                                nb_unity.setText(" " + articles.get(pos).qav);
                            else
                                nb_unity.setText(" " + unity1);
                            qt_total.setText(" " + articles.get(pos).qav + " ");
                            float c = 0;
                            if (articles.get(pos).price_change) {
                                c = articles.get(pos).qav * articles.get(pos).new_price;
                            } else {
                                if (type.equals("Tarif [1]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price;
                                } else if (type.equals("Tarif [2]")) {
                                    c = articles.get(pos).qav * articles.get(pos).price2;
                                } else
                                    c = articles.get(pos).qav * articles.get(pos).price3;
                            }
                            if (c % 1 > 0) {
                                String s = "" + c;
                                String p2 = s.substring(s.indexOf('.') + 1);
                                if (p2.length() > 2) {
                                    s = s.substring(0, s.indexOf('.') + 3);
                                    cost.setText(s + " ");
                                } else
                                if (p2.length() == 2) {
                                    cost.setText(s + " ");
                                } else {
                                    cost.setText(s + "0 ");
                                }
                            } else {
                                int pr = (int) c;
                                cost.setText(pr + ".00 ");
                            }
                            if (articles.get(pos).getNuc() > 1) {
                                int colisageS = (int) ((float) (articles.get(pos).getStock() - articles.get(pos).qav) / articles.get(pos).getNuc());
                                int unityS = (articles.get(pos).getStock() - articles.get(pos).qav) % articles.get(pos).getNuc();
                                unity.setText(" " + unityS + " ");
                                colisage.setText(" " + colisageS + " ");
                                nuc.setText(" " + articles.get(pos).getNuc());
                            }
                            quantity.setText(" " + (articles.get(pos).getStock() - articles.get(pos).qav));

                        }
                    }
                };
                plus_unity.setOnTouchListener(new RepeatListener(400, 100, plus_unity_click));

                // With nuc above 1 the remaining stock is shown as colis and units; otherwise the
                // colis rows and the nuc row are hidden.
                if (articles.get(pos).getNuc() > 1) {

                    int colisageS = (int) ((float) (articles.get(pos).getStock() - articles.get(pos).qav) / articles.get(pos).getNuc());
                    int unityS = (articles.get(pos).getStock() - articles.get(pos).qav) % articles.get(pos).getNuc();
                    unity.setText(" " + unityS + " ");
                    colisage.setText(" " + colisageS + " ");
                    nuc.setText(" " + articles.get(pos).getNuc());


                } else {
                    nuc_layout.setVisibility(View.GONE);
                    colisage_t.setVisibility(View.GONE);
                    nb_colisage_layout.setVisibility(View.GONE);
                }


                float p = 0;

                // The displayed unit price is the tarif price for the client's type, even when an
                // override exists; the override appears next to it below.
                if (type.equals("Tarif [1]")) {
                    p = articles.get(position).getPrice();
                } else if (type.equals("Tarif [2]")) {
                    p = articles.get(position).price2;
                } else
                    p = articles.get(position).price3;

                if (p % 1 > 0) {
                    String s = "" + p;
                    String p2 = s.substring(s.indexOf('.') + 1);
                    if (p2.length() > 2) {
                        s = s.substring(0, s.indexOf('.') + 3);
                        price.setText(s + " ");
                    } else
                    if (p2.length() == 2) {
                        price.setText(s + " ");
                    } else {
                        price.setText(s + "0 ");
                    }
                } else {
                    int pr = (int) p;
                    price.setText(pr + ".00 ");
                }

                // The remaining stock is stock minus qav, and for lines loaded in onCreate stock
                // already counts the bon's own quantity.
                quantity.setText(" " + (articles.get(position).getStock() - articles.get(position).qav));


                // The override is shown only if the line also has a quantity above 0.
                if (articles.get(position).price_change && articles.get(position).qav > 0) {
                    price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    new_price.setVisibility(View.VISIBLE);
                    float p1 = articles.get(position).new_price;
                    if (p1 % 1 > 0) {
                        String s = "" + p1;
                        String p2 = s.substring(s.indexOf('.') + 1);
                        if (p2.length() > 2) {
                            s = s.substring(0, s.indexOf('.') + 3);
                            new_price.setText(s + " ");
                        } else
                        if (p2.length() == 2) {
                            new_price.setText(s + " ");
                        } else {
                            new_price.setText(s + "0 ");
                        }
                    } else {
                        int pr = (int) p1;
                        new_price.setText(pr + ".00 ");
                    }
                }


                dialog_product.show();
                // setLayout is called after show(), so the full width applies to the window being
                // shown.
                dialog_product.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


            }
        });


    }

    /**
     * Keeps what onCreate reads back from the saved state when the screen is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these four values are kept; after recreation onCreate reads the lines again from
        // the stored bon.
        outState.putSerializable("name", name);
        outState.putSerializable("client_id", id);
        // bon_id is autoboxed to Integer here, matching the cast in onCreate.
        outState.putSerializable("bon_id", bon_id);
        outState.putSerializable("value", value);
    }

    /**
     * Sets the status bar to R.color.red. Clearing FLAG_TRANSLUCENT_STATUS and adding
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
     */
    void changeColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.red));
    }

    /**
     * Chooses one remise and flags its lines, then adds each line's price times qav, with TVA and
     * discount, into somme, somme2 and rm_value, and writes them to the screen. It needs
     * somme_view found and remises loaded first.
     */
    void update_total_bon() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("app", Context.MODE_PRIVATE);
        DatabaseManager databaseManager = new DatabaseManager(this);
        // The totals are reset because each call rebuilds them from scratch.
        rm = 0;
        somme = 0;
        somme2 = 0;
        colis = 0;
        // Flags left by an earlier run or by the loaded bon are cleared first, so only the
        // winning remise's articles carry them.
        for (int a = articles.size() - 1; a >= 0; a--) {
            articles.get(a).remise = false;
            articles.get(a).ra = 0;
        }
        System.out.println(remises.toString());
        int remise = 0;
        // Remises are tried from the last to the first, and the first that qualifies wins. A
        // remise qualifies when every line that checkifverified2 ties to it passes checkifverified
        // with its colis count, and the sum of those counts lies within colisage and colisage_max.
        for (int i = remises.size() - 1; i >= 0; i--) {
            colis = 0;
            boolean stop = false;
            for (int j = articles.size() - 1; j >= 0; j--) {
                // Lines not tied to this remise are skipped and count no colis.
                if (!databaseManager.checkifverified2(articles.get(j).getCode(), "" + remises.get(i).id)) {
                    System.out.println("WTF BRUH");
                    continue;
                }
                System.out.println("article dans remise");
                int qte;
                if (articles.get(j).getNuc() >= 1) {
                    // qte is the number of whole colis, the quotient minus its fractional part.
                    // Example: qav 27 and nuc 12 give 2.25 - 0.25 = 2. With nuc 0 the raw qav is
                    // used.
                    qte = (int) ((float) articles.get(j).qav / articles.get(j).getNuc() - (((float) articles.get(j).qav / articles.get(j).getNuc()) % 1));
                } else {
                    qte = articles.get(j).qav;
                }
                if (databaseManager.checkifverified(articles.get(j).getCode(), "" + remises.get(i).id, qte)) {
                    colis = colis + qte;
                    articles.get(j).ra = 1;
                    articles.get(j).remise = true;
                } else {
                    // One failing line rejects the remise at once; stop makes the range test below
                    // fail even if the colis count so far fits.
                    stop = true;
                    break;
                }
            }
            System.out.println("Colisage : MIN : " + remises.get(i).colisage + " , MAX :" + remises.get(i).colisage_max);
            System.out.println("N colis : " + colis);
            // Example: colisage 5, colisage_max 10 and two lines of 3 and 4 colis give 7, so rm
            // takes this remise's pers. A miss clears the flags set in this pass before the next
            // remise is tried.
            if (remises.get(i).colisage <= colis && remises.get(i).colisage_max >= colis && !stop) {
                remise = remises.get(i).id;
                rm = remises.get(i).pers;
                break;
            } else {
                for (int a = articles.size() - 1; a >= 0; a--) {
                    articles.get(a).remise = false;
                    articles.get(a).ra = 0;
                }

            }
        }
        // If no remise qualified, rm stays 0 and no line is discounted, while colis holds the
        // count of the last remise tried.
        rm_value = 0;
        for (int i = articles.size() - 1; i >= 0; i--) {
            // Unit price: new_price when overridden, else the column chosen by type. The four
            // branches below differ only in that price.
            if (articles.get(i).price_change) {
                // A line's discount depends on checkifverified with the chosen remise id and the
                // total colis, not on its remise flag. With use_tva 1 the TVA is added first and
                // the discount taken on that. Example: price 100, qav 3, tva 19, rm 10 give f 357,
                // so somme gains 321.3 and rm_value 35.7.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), "" + remise, (int) colis))
                    if (use_tva == 1) {
                        float x = articles.get(i).new_price * articles.get(i).qav;
                        float f = (float) (x + (x * (articles.get(i).tva / 100.0)));
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    } else {
                        float f = articles.get(i).new_price * articles.get(i).qav;
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    }
                else {
                    if (use_tva == 1) {
                        float x = articles.get(i).new_price * articles.get(i).qav;
                        float f = (float) (x+(x*(articles.get(i).tva/100.0)));
                        somme = somme+f;
                    } else {
                        float f = articles.get(i).new_price * articles.get(i).qav;
                        somme = somme + f;
                    }
                }
                // somme2 adds the same line amount without any discount, so it ends as the total
                // before the remise.
                if (use_tva == 1) {
                    somme2 = (float) (somme2 + (articles.get(i).new_price * articles.get(i).qav) + (articles.get(i).new_price * articles.get(i).qav) * (articles.get(i).tva / 100.0));
                } else
                    somme2 = somme2 + (articles.get(i).new_price * articles.get(i).qav);
            } else if (type.equals("Tarif [1]")) {
                // Same steps as above with the Tarif [1] price.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), "" + remise, (int) colis))
                    if (use_tva == 1) {
                        float x = articles.get(i).price * articles.get(i).qav;
                        float f = (float) (x + (x * (articles.get(i).tva / 100.0)));
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    } else {
                        float f = articles.get(i).price * articles.get(i).qav;
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    }
                else {
                    if (use_tva == 1) {
                        float x = articles.get(i).price * articles.get(i).qav;
                        float f = (float) (x+(x*(articles.get(i).tva/100.0)));
                        somme = somme+f;
                    } else {
                        float f = articles.get(i).price * articles.get(i).qav;
                        somme = somme + f;
                    }
                }
                if (use_tva == 1) {
                    somme2 = (float) (somme2 + (articles.get(i).price * articles.get(i).qav) + (articles.get(i).price * articles.get(i).qav) * (articles.get(i).tva / 100.0));
                } else
                    somme2 = somme2 + (articles.get(i).price * articles.get(i).qav);
            } else if (type.equals("Tarif [2]")) {
                // Same steps with the Tarif [2] price.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), "" + remise, (int) colis))
                    if (use_tva == 1) {
                        float x = articles.get(i).price2 * articles.get(i).qav;
                        float f = (float) (x + (x * (articles.get(i).tva / 100.0)));
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    } else {
                        float f = articles.get(i).price2 * articles.get(i).qav;
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    }
                else {
                    if (use_tva == 1) {
                        float x = articles.get(i).price2 * articles.get(i).qav;
                        float f = (float) (x+(x*(articles.get(i).tva/100.0)));
                        somme = somme+f;
                    } else {
                        float f = articles.get(i).price2 * articles.get(i).qav;
                        somme = somme + f;
                    }
                }
                if (use_tva == 1) {
                    somme2 = (float) (somme2 + (articles.get(i).price2 * articles.get(i).qav) + (articles.get(i).price2 * articles.get(i).qav) * (articles.get(i).tva / 100.0));
                } else
                    somme2 = somme2 + (articles.get(i).price2 * articles.get(i).qav);
            } else {
                // Any other type uses price3, with the same steps.
                if (rm > 0 && databaseManager.checkifverified(articles.get(i).getCode(), "" + remise, (int) colis))
                    if (use_tva == 1) {
                        float x = articles.get(i).price3 * articles.get(i).qav;
                        float f = (float) (x + (x * (articles.get(i).tva / 100.0)));
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    } else {
                        float f = articles.get(i).price3 * articles.get(i).qav;
                        somme = somme + f;
                        somme = somme - (f * rm / 100);
                        rm_value = rm_value + (f * rm / 100);
                    }
                else {
                    if (use_tva == 1) {
                        float x = articles.get(i).price3 * articles.get(i).qav;
                        float f = (float) (x+(x*(articles.get(i).tva/100.0)));
                        somme = somme+f;
                    } else {
                        float f = articles.get(i).price3 * articles.get(i).qav;
                        somme = somme + f;
                    }
                }
                if (use_tva == 1) {
                    somme2 = (float) (somme2 + (articles.get(i).price3 * articles.get(i).qav) + (articles.get(i).price3 * articles.get(i).qav) * (articles.get(i).tva / 100.0));
                } else
                    somme2 = somme2 + (articles.get(i).price3 * articles.get(i).qav);
            }
        }
        System.out.println("Remise found ---> " + rm + " Colis --> " + colis);
        LinearLayout rm_section = findViewById(R.id.rm_section);
        // Same two-decimal cut as in the dialogs: 1234.5 shows as "1234.50", and 1234.567 as
        // "1234.56".
        if (somme2 % 1 > 0) {
            String s = somme2 + "";
            String p2 = s.substring(s.indexOf('.') + 1);
            if (p2.length() > 2) {
                s = s.substring(0, s.indexOf('.') + 3);
                somme_view.setText(s + " ");
            } else
            if (p2.length() == 2) {
                somme_view.setText(s + " ");
            } else {
                somme_view.setText(s + "0 ");
            }
        } else {
            int s = (int) somme2;
            somme_view.setText(s + ".00 ");
        }
        TextView rm_view = findViewById(R.id.rm);
        // With a remise, total_bon is struck through and rm shows somme2 minus rm_value. rm_value
        // shows the percent cut to an int, the unformatted rm_value and the currency from the
        // "app" preferences. Example: rm 7.5 shows "7 %".
        if (rm > 0) {

            float s = somme2 - rm_value;
            if (s % 1 > 0) {
                String ss = s + "";
                String p2 = ss.substring(ss.indexOf('.') + 1);
                if (p2.length() > 2) {
                    ss = ss.substring(0, ss.indexOf('.') + 3);
                    rm_view.setText(ss + " ");
                } else
                if (p2.length() == 2) {
                    rm_view.setText(ss + " ");
                } else {
                    rm_view.setText(ss + "0 ");
                }
            } else {
                int ss = (int) s;
                rm_view.setText(ss + ".00 ");
            }


            somme_view.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            TextView rm_value_view = findViewById(R.id.rm_value);
            rm_section.setVisibility(View.VISIBLE);
            rm_value_view.setText("  " + (int) rm + " % - " + rm_value + " " + sharedPreferences.getString("currency", "DA"));


        } else {
            // Without a remise the strike-through is removed with a mask, so other paint flags
            // stay, and the remise section is hidden.
            somme_view.setPaintFlags(somme_view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            rm_section.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the hardware address of the interface named wlan0 as uppercase hex pairs joined by
     * '-'. The result is an empty string when there is no such interface, it has no address, or a
     * lookup throws.
     */
    public String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X formats a Byte as unsigned, so a negative byte still prints as two
                    // digits; for example, (byte) 0xF0 prints as "F0".
                    res1.append(String.format("%02X-", b));
                }

                // Drops the '-' appended after the last pair; with an empty address there is
                // nothing to drop.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // With lines on screen the user must confirm leaving; with none, the screen closes at
        // once.
        if (articles.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sure));
            builder.setMessage(getResources().getString(R.string.exit_bon_edit)).setCancelable(false).setPositiveButton(R.string.save,
                    new DialogInterface.OnClickListener() {
                        // Whatever its label, the positive button only closes the screen; the
                        // database is written only by the save button's handler in onCreate.
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            EditActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            // The button colors are set after show(), once the dialog's buttons exist.
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            pbutton.setTextColor(Color.parseColor("#3498db"));
            nbutton.setTextColor(Color.parseColor("#3498db"));
        } else {
            EditActivity.this.finish();
        }
    }
}
