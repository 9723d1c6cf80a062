/*
 * Shows the meshes from MeshAppState.meshes as rows with a name and a checkbox image, and reports
 * a tapped mesh to an optional listener. The constructor copies the map's meshes into its own list
 * once, leaving out any whose netName equals one fixed name, so later changes to the map do not
 * appear here. A tap records the row in selectPosition and redraws every row, so at most one row
 * shows the checked image.
 */
package com.braralor.Blueview.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.MeshAppState;

public class NetworkAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Filled only in the constructor; rows follow the map's iteration order.
     */
    private List<Mesh> mMeshes;
    /**
     * -1 means no row is checked; otherwise the index of the last tapped row.
     */
    private int selectPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public NetworkAdapter(Context context) {
        this.mContext = context;
        mMeshes = new ArrayList<>();
        for (Map.Entry<String, Mesh> entry : MeshAppState.meshes.entrySet()) {
            // equals is called on netName, so a mesh with a null netName throws here.
            if (!entry.getValue().netName.equals("Fulife"))
                mMeshes.add(entry.getValue());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_network, parent, false);
        return new NetworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final NetworkViewHolder networkViewHolder = (NetworkViewHolder) holder;
        networkViewHolder.mTvNetworkName.setText(mMeshes.get(position).netName);
        // Set on every bind because holders are reused and may still show the other image.
        if (position == selectPosition)
            networkViewHolder.mSelected.setImageResource(R.drawable.checkbox_sel);
        else
            networkViewHolder.mSelected.setImageResource(R.drawable.checkbox_def);
        networkViewHolder.mNetworkFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured at bind time. Example: row 0 checked, tap row 2,
                // selectPosition becomes 2 and the full redraw turns row 0 back to checkbox_def.
                selectPosition = position;
                // The selection still changes when no listener is set.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(mMeshes.get(position));
                // A full redraw is needed because the previously checked row must be rebound as
                // well.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMeshes.size();
    }

    class NetworkViewHolder extends RecyclerView.ViewHolder {
        TextView mTvNetworkName;
        ImageView mSelected;
        RelativeLayout mNetworkFrame;
        NetworkViewHolder(View itemView) {
            super(itemView);
            mTvNetworkName = itemView.findViewById(R.id.tv_network_name);
            mSelected = itemView.findViewById(R.id.img_network_selected);
            mNetworkFrame = itemView.findViewById(R.id.rl_network_frame);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Mesh mesh);
    }
}
