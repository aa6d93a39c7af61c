package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import app.server.RoomInfo;
import app.util2.AndroidUtils;
import app.util2.StringUtils;

/**
 * 房间网格适配器：两行横向分页，每页4列
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomHolder> {

    private Context context;
    private RoomSelectListener listener;
    private List<RoomInfo> rooms = new ArrayList<>();
    /**
     * Maps each adapter position to a room index. The horizontal grid fills column by column,
     * so without it the rooms would read down the columns instead of along the rows.
     */
    private int[] realPositions = new int[0];
    private String selectedRoomNo;

    public RoomAdapter(Context context, RoomSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Pads the rooms with blank ones to whole pages and returns the padded list. Does not refresh.
     */
    public List<RoomInfo> updateDataSource(List<RoomInfo> newData) {
        List<RoomInfo> list = new ArrayList<>(newData);
        int padding = AndroidUtils.computeRecyclerViewHorizontalGridlayoutPaddingCount(list.size(), 2, 4);
        for (int i = 0; i < padding; i++) {
            RoomInfo blank = new RoomInfo();
            blank.setNo(StringUtils.emptyString());
            blank.setName(StringUtils.emptyString());
            list.add(blank);
        }
        realPositions = AndroidUtils.computeRecyclerViewHorizontalGridlayoutRealPostion(list.size(), 2, 4);
        rooms = list;
        return list;
    }

    public void updateSelectedRoomNo(String roomNo) {
        this.selectedRoomNo = roomNo;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @NonNull
    @Override
    public RoomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_info_gridcell, parent, false);
        RoomHolder holder = new RoomHolder(view);
        // A quarter of the grid's width, so four columns fill one page.
        ViewGroup.LayoutParams lp = holder.roomCell.getLayoutParams();
        lp.width = parent.getWidth() / 4;
        holder.roomCell.setLayoutParams(lp);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomHolder holder, int position) {
        RoomInfo roomInfo = rooms.get(realPositions[position]);
        holder.roomCell.setBackgroundResource(roomInfo.getNo().equals(selectedRoomNo) ? R.drawable.room_grid_border_hl : R.drawable.room_grid_border_nor);
        holder.roomNo.setText(roomInfo.getNo());
        holder.roomName.setText(roomInfo.getName());
    }

    class RoomHolder extends RecyclerView.ViewHolder {
        LinearLayout roomCell;
        TextView roomNo, roomName;

        RoomHolder(View itemView) {
            super(itemView);
            roomCell = itemView.findViewById(R.id.roomCell);
            roomNo = itemView.findViewById(R.id.roomNo);
            roomName = itemView.findViewById(R.id.roomName);
            // The number is read from the cell, so blank padding cells report an empty one.
            roomCell.setOnClickListener(v -> listener.onRoomSelected(roomNo.getText().toString()));
        }
    }

    public interface RoomSelectListener {
        void onRoomSelected(String roomNo);
    }
}
