package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.CircularPersonView;

public class RoomListAdapter extends ArrayAdapter<ChannelRoom> {

    private Context context;

    public RoomListAdapter(Context context, int layout) {
        super(context, layout);
        this.context = context;

    }

    public void replaceRooms(List<ChannelRoom> rooms) {
        clear();
        if (rooms != null) {
            addAll(rooms);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.channels_room_list_item, null);
        }

        TextView description = v.findViewById(R.id.user_list_item_description);
        TextView text = v.findViewById(R.id.user_list_item_text);
        ImageView unread = v.findViewById(R.id.message_unread);
        CircularPersonView personImage = v.findViewById(R.id.user_list_item_profile_image);
        final ChannelRoom room = getItem(position);

        // Only open a conversation for a sender with a user id
        personImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room.sender != null && org.apache.commons.lang3.StringUtils.isNotBlank(room.sender.getUserId())) {
                    Intent intent = MessagingActivity.createIntent(context, room.roomId, 0, room.sender);
                    context.startActivity(intent);
                }
            }

        });

        if (room.lastMessage != null) {
            StringBuilder sb = new StringBuilder();
            boolean isFromMe = ImageUtils.isCurrentUserId(room.lastMessage.getUserId(), context);
            if (isFromMe) {
                sb = new StringBuilder();
                sb.append(context.getString(R.string.you));
                sb.append(": ");
            }

            sb.append(room.lastMessage.getData().getBody());
            description.setText(sb.toString());

            if ((room.unreadCount > 0) && (!isFromMe)) {
                unread.setVisibility(View.VISIBLE);
                v.setAlpha(1.0f);
            } else {
                unread.setVisibility(View.INVISIBLE);
                v.setAlpha(0.5f);
            }
        } else {
            description.setText("");
        }

        if (room.sender != null) {
            text.setText(room.sender.getFullDisplayName());
        }

        personImage.bindImage(null, null);
        if (room.sender != null && org.apache.commons.lang3.StringUtils.isNotBlank(room.sender.getUserId())) {
            personImage.bindPerson(room.sender, 1, null);
        }

        return v;
    }

}
