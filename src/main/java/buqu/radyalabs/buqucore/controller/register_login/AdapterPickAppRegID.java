/*
 * Lists a user's registered app IDs for picking one, one row per entry showing device brand and
 * type, OS type and last verified date. Callers fill the list through getListModelAppRegIDs().
 * Each view holder records its bound position, and a row tap reports that position to the listener
 * set with setOnItemClick.
 */
package buqu.radyalabs.buqucore.controller.register_login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.model.apiresponse.ModelAppRegID;

import java.util.ArrayList;

public class AdapterPickAppRegID extends RecyclerView.Adapter<AdapterPickAppRegID.MyViewHolder> {

    /**
     * The adapter owns this list, but callers change it through the getter.
     */
    private ArrayList<ModelAppRegID> listModelAppRegIDs = new ArrayList<>();

    private AdapterView.OnItemClickListener onItemClick;

    public ArrayList<ModelAppRegID> getListModelAppRegIDs() {
        return listModelAppRegIDs;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root layout parameters in the item layout are not
        // applied.
        View itemView = inflater.inflate(R.layout.custom_ui_app_reg_id_item,null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        final ModelAppRegID regID = listModelAppRegIDs.get(i);
        holder.deviceBrandType.setText(regID.DeviceBrand + " - " + regID.DeviceType);
        holder.deviceOS.setText(regID.OSType);
        holder.regDate.setText(regID.LastVerified);
        // The position is stored on the holder at every bind, so a recycled holder reports the row
        // it currently shows.
        holder.setPosition(i);
    }

    @Override
    public int getItemCount() {
        return listModelAppRegIDs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        TextView deviceBrandType;
        TextView deviceOS;
        TextView regDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            deviceBrandType = (TextView) itemView.findViewById(R.id.deviceBrand);
            deviceOS = (TextView) itemView.findViewById(R.id.deviceOS);
            regDate = (TextView) itemView.findViewById(R.id.regDate);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(onItemClick != null){
                // The listener receives a null AdapterView and an id of 0. Only the view and the
                // position carry information.
                onItemClick.onItemClick(null, v, position, 0);
            }
        }
    }
}
