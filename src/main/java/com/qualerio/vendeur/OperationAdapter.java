/*
 * List adapter that turns each Operation into a row. The row shows the operation's name, its id
 * prefixed with "#", its date, a marker view chosen by type, and its total formatted to two
 * decimals with the currency from the "app" preferences.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OperationAdapter extends ArrayAdapter<Operation> {
    ArrayList<Operation> dataSet;
    Context mContext;

    public OperationAdapter(ArrayList<Operation> data, Context context) {

        super(context, R.layout.operation_item, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertV, ViewGroup parent) {
        Operation o = getItem(position);


        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; the view passed in as convertV is not reused.
        View convertView = mInflater.inflate(R.layout.operation_item, null, true);
        TextView name = convertView.findViewById(R.id.name);
        TextView code = convertView.findViewById(R.id.code);
        TextView op_value = convertView.findViewById(R.id.valeur);
        TextView date = convertView.findViewById(R.id.date);

        TextView vn = convertView.findViewById(R.id.vn);
        TextView vr = convertView.findViewById(R.id.vr);
        name.setText(o.getName());
        // Type 0 makes the vr view visible, and any other type makes the vn view visible.
        if (o.getType() == 0) {
            vr.setVisibility(View.VISIBLE);
        } else {
            vn.setVisibility(View.VISIBLE);
        }
        code.setText("#" + o.getId());
        SharedPreferences pref = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);

        // format the total with two decimals followed by the currency
        if (o.getTotal() % 1 > 0) {
            String total = "" + o.getTotal();
            String sub = total.substring(total.indexOf('.') + 1);
            if (sub.length() > 2) {
                op_value.setText(total.substring(0, total.indexOf('.') + 3) + " " + pref.getString("currency", "DA"));
            } else if (sub.length() == 2) {
                op_value.setText(total + " " + pref.getString("currency", "DA"));
            } else {
                op_value.setText(total + "0" + " " + pref.getString("currency", "DA"));
            }

        } else {
            op_value.setText((int) o.getTotal() + ".00" + " " + pref.getString("currency", "DA"));
        }
        date.setText(o.getDate());


        return convertView;

    }




}
