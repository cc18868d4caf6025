/*
 * Shows the day's journal as one list that switches between versement entries and vente (bon)
 * entries, with a running total for each. Both lists are loaded for the date saved under "date" in
 * the "app" preferences. The in_versements flag decides which list is shown and how taps and long
 * presses act, and the two total methods read the same list fields. Deleting an entry writes to
 * the database, adjusts the client's solde (and article stock for a bon), then rebuilds the
 * adapter and total. onResume reloads the active list so changes made in other screens appear.
 */
package com.qualerio.vendeur;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class JournalFragment extends Fragment {
    /**
     * Entries for the current date; shared by the list listeners and the total methods, and
     * replaced whenever a tab is chosen or the fragment resumes.
     */
    ArrayList<Operation> ventes;
    ArrayList<Operation> versements;
    /**
     * True while the versement list is shown, which is the initial tab; it picks what a tap or
     * long press does.
     */
    boolean in_versements=true;
    DatabaseManager databaseManager;
    OperationAdapter ventesAdapter;
    OperationAdapter versementAdapter;
    ListView list;
    TextView t_vent;
    TextView t_versement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_journal, null);
        LinearLayout ventes_bt=root.findViewById(R.id.vent);
        LinearLayout versements_bt=root.findViewById(R.id.versement);
        databaseManager=new DatabaseManager(getContext());
        t_vent=root.findViewById(R.id.t_vent);
        t_versement=root.findViewById(R.id.t_versement);
        list=root.findViewById(R.id.list);
        SharedPreferences settings=getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Both lists are loaded up front so each total can be shown before any tab is tapped; with
        // no saved date the literal "DD-MM-YYYY" is used as the key.
        versements=databaseManager.getAllVersementDay(settings.getString("date","DD-MM-YYYY"));
        ventes=databaseManager.getAllBonsDay(settings.getString("date","DD-MM-YYYY"));
        total_versement();
        total_vent();
        versementAdapter=new OperationAdapter(versements,getContext());
        list.setAdapter(versementAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap opens the bon's detail screen only in the ventes tab; taps on versements
                // do nothing.
                if(!in_versements){
                    Intent intent=new Intent(getActivity(),ViewActivity.class);
                    // The extras carry the entry's name, id, date, total as a string and client
                    // code; the choice dialog's view button sends the same set.
                    intent.putExtra("name",ventes.get(i).name);
                    intent.putExtra("bon_id",ventes.get(i).getId());
                    intent.putExtra("date",ventes.get(i).date);
                    intent.putExtra("value",""+ventes.get(i).total);
                    intent.putExtra("client_id",ventes.get(i).getCode_client());
                    startActivity(intent);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A long press in the versements tab asks to confirm deletion; in the ventes tab
                // it opens a view/delete choice dialog.
                if(in_versements) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    //Setting Dialog Title
                    alertDialog.setTitle(getResources().getString(R.string.sure));

                    //Setting Dialog Message
                    alertDialog.setMessage(getResources().getString(R.string.delete_v)).setCancelable(false)
                            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // The client's solde is read and updated from the list entry
                                    // before it is removed, since remove shifts later entries down
                                    // one index. Deleting a versement adds its total back, e.g.
                                    // solde 500 and versement 200 gives 700.
                                    databaseManager.deleteVersement(versements.get(position).id);
                                    Client client = databaseManager.getClient(versements.get(position).code_client);
                                    databaseManager.updateClientSolde(versements.get(position).code_client, client.getSolde() + versements.get(position).total);
                                    versements.remove(position);
                                    // A new adapter is set rather than notifying the old one, then
                                    // the total is recomputed from the shortened list.
                                    versementAdapter = new OperationAdapter(versements, getContext());
                                    list.setAdapter(versementAdapter);
                                    dialog.dismiss();
                                    total_versement();
                                }
                            })

                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    //Showing Alert Message
                    AlertDialog alertDialog2 = alertDialog.create();
                    alertDialog2.show();
                    // getButton returns the buttons only after show(), so the coloring must follow
                    // it.
                    Button pbutton = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);

                    Button nbutton = alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);

                    pbutton.setTextColor(Color.parseColor("#3498db"));
                    nbutton.setTextColor(Color.parseColor("#3498db"));

                }else{
                    Dialog dialog=new Dialog(getActivity());
                    // The selection layout must contain the view and delete buttons looked up
                    // below.
                    dialog.setContentView(R.layout.selection);

                    dialog.show();
                    // Makes the dialog fill the screen width; done after show() so the window
                    // layout applies.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button view2=dialog.findViewById(R.id.view);
                    Button delete=dialog.findViewById(R.id.delete);
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(getActivity(),ViewActivity.class);
                            intent.putExtra("name",ventes.get(position).name);
                            intent.putExtra("bon_id",ventes.get(position).getId());
                            intent.putExtra("date",ventes.get(position).date);
                            intent.putExtra("value",""+ventes.get(position).total);
                            intent.putExtra("client_id",ventes.get(position).getCode_client());
                            dialog.dismiss();
                            startActivity(intent);
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                            //Setting Dialog Title
                            alertDialog.setTitle(getResources().getString(R.string.sure));

                            //Setting Dialog Message
                            alertDialog.setMessage(getResources().getString(R.string.delete_b)).setCancelable(false)
                                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialogInterface, int id) {
                                            // The bon's article lines are read before deleteBon so
                                            // stock can be restored from them; each article gets
                                            // its qav back, e.g. stock 10 and qav 4 becomes 14.
                                            ArrayList<Article> article_bons=databaseManager.getBonArticles(ventes.get(position).id);
                                            // put the sold quantities back into stock
                                            for (int i=article_bons.size()-1;i>=0;i--){
                                                Article article=databaseManager.getArticle(article_bons.get(i).code);
                                                databaseManager.updateArticleQuantity(article.getCode(),article.stock+article_bons.get(i).qav);
                                            }
                                            databaseManager.deleteBon(ventes.get(position).id);
                                            Client client=databaseManager.getClient(ventes.get(position).code_client);
                                            // Deleting a bon subtracts its total from the client's
                                            // solde, the reverse of the versement case.
                                            databaseManager.updateClientSolde(ventes.get(position).code_client,client.getSolde()-ventes.get(position).total);
                                            ventes.remove(position);
                                            ventesAdapter=new OperationAdapter(ventes,getContext());
                                            list.setAdapter(ventesAdapter);
                                            dialogInterface.dismiss();
                                            // Both the confirmation and the choice dialog are
                                            // closed, then the vente total is refreshed.
                                            dialog.dismiss();
                                            total_vent();
                                        }
                                    })

                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            //Showing Alert Message
                            AlertDialog alertDialog2 = alertDialog.create();
                            alertDialog2.show();
                            Button pbutton = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button nbutton = alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                            pbutton.setTextColor(Color.parseColor("#3498db"));
                            nbutton.setTextColor(Color.parseColor("#3498db"));
                        }
                    });
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        TextView vent_t=root.findViewById(R.id.ven);
        TextView versement_t=root.findViewById(R.id.vers);

        // Initial tab styling: the selected tab gets a red background and white text, the other
        // white and black.
        versements_bt.setBackgroundColor(getResources().getColor(R.color.red));
        ventes_bt.setBackgroundColor(getResources().getColor(R.color.white));
        versement_t.setTextColor(getResources().getColor(R.color.white));
        vent_t.setTextColor(getResources().getColor(R.color.black));

        ventes_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set first so later taps and long presses use the ventes behavior;
                // views are looked up again from root inside the listener.
                in_versements=false;
                LinearLayout ventes_bt=root.findViewById(R.id.vent);
                LinearLayout versements_bt=root.findViewById(R.id.versement);
                TextView vent_t=root.findViewById(R.id.ven);
                TextView versement_t=root.findViewById(R.id.vers);
                versements_bt.setBackgroundColor(getResources().getColor(R.color.white));
                ventes_bt.setBackgroundColor(getResources().getColor(R.color.red));
                versement_t.setTextColor(getResources().getColor(R.color.black));
                vent_t.setTextColor(getResources().getColor(R.color.white));
                // The list is reloaded from the database on each switch so it reflects the current
                // stored entries.
                ventes=databaseManager.getAllBonsDay(settings.getString("date","DD-MM-YYYY"));
                ventesAdapter=new OperationAdapter(ventes,getContext());
                list.setAdapter(ventesAdapter);
                total_vent();
            }
        });
        versements_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                in_versements=true;
                LinearLayout ventes_bt=root.findViewById(R.id.vent);
                LinearLayout versements_bt=root.findViewById(R.id.versement);
                TextView vent_t=root.findViewById(R.id.ven);
                TextView versement_t=root.findViewById(R.id.vers);
                versements_bt.setBackgroundColor(getResources().getColor(R.color.red));
                ventes_bt.setBackgroundColor(getResources().getColor(R.color.white));
                versement_t.setTextColor(getResources().getColor(R.color.white));
                vent_t.setTextColor(getResources().getColor(R.color.black));
                // Mirrors the ventes listener: flag, colors, reload, adapter and total, all for
                // versements.
                versements=databaseManager.getAllVersementDay(settings.getString("date","DD-MM-YYYY"));
                versementAdapter=new OperationAdapter(versements,getContext());
                list.setAdapter(versementAdapter);
                total_versement();
            }
        });
        return root;
    }
    /**
     * Sums the versement totals whose date contains the saved date and shows the sum with two
     * decimals and the saved currency, "DA" by default.
     */
    void total_versement(){
        float total=0;
        SharedPreferences settings=getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        for (int i=0;i<versements.size();i++){
            // The match is by substring, so a stored date carrying extra text around the saved
            // date still counts.
            if(versements.get(i).date.contains(settings.getString("date","DD-MM-YYYY"))){
                total+=versements.get(i).getTotal();
            }
        }
        // format the total with two decimals
        if(total%1 >0 ){
            String total_text=""+total;
            // d holds the digits after the decimal point in the float's text form.
            String d=total_text.substring(total_text.indexOf('.')+1);

            if(d.length()>2){
                t_versement.setText(total_text.substring(0,total_text.indexOf('.')+3)+" "+settings.getString("currency","DA"));
            }else if(d.length()==2){
                t_versement.setText(total_text+" "+settings.getString("currency","DA"));
            }else{
                t_versement.setText(total_text+""+"0"+" "+settings.getString("currency","DA"));
            }
        }else
            t_versement.setText(""+(int)total+".00"+" "+settings.getString("currency","DA"));
    }
    /**
     * Same summing and two-decimal formatting as total_versement, applied to the ventes list and
     * written to t_vent.
     */
    void total_vent(){
        float total=0;
        SharedPreferences settings=getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        for (int i=0;i<ventes.size();i++){
            if(ventes.get(i).date.contains(settings.getString("date","DD-MM-YYYY"))){
                total+=ventes.get(i).getTotal();
            }
        }
        // format the total with two decimals
        if(total%1 >0 ){
            String total_text=""+total;
            String d=total_text.substring(total_text.indexOf('.')+1);

            if(d.length()>2){
                t_vent.setText(total_text.substring(0,total_text.indexOf('.')+3)+" "+settings.getString("currency","DA"));
            }else if(d.length()==2){
                t_vent.setText(total_text+" "+settings.getString("currency","DA"));
            }else{
                t_vent.setText(total_text+""+"0"+" "+settings.getString("currency","DA"));
            }
        }else
        t_vent.setText(""+(int)total+".00"+" "+settings.getString("currency","DA"));
    }
@Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings=getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);

        // Only the active tab's list is reloaded; the other keeps its earlier contents, and both
        // totals are then recomputed from whatever each field holds.
        if(in_versements){
            versements=databaseManager.getAllVersementDay(settings.getString("date","DD-MM-YYYY"));
            versementAdapter=new OperationAdapter(versements,getContext());
            list.setAdapter(versementAdapter);
        }else{
            ventes=databaseManager.getAllBonsDay(settings.getString("date","DD-MM-YYYY"));
            ventesAdapter=new OperationAdapter(ventes,getContext());
            list.setAdapter(ventesAdapter);
        }
        total_vent();
        total_versement();
    }
}
