/*
 * A ListView adapter for a list of messages. It binds each row through a cached ViewHolder and
 * marks an unread message as read the first time its row is bound. Tapping a row sends the message
 * to MessageDispatcher. setListMessage replaces the contents in place and carries pending read
 * states over from the old messages to new ones with the same id. Because the list object is never
 * swapped, the reference returned by getMessageList stays valid across reloads.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.MessageDispatcher;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.util.StatisticsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private List<Message> listMessage = new ArrayList<>();
	private Context context;
	/**
	 * Loaded once in the constructor and shared by every unread row; its bounds are set again on
	 * each bind.
	 */
	private Drawable unReadDrawable;
	
	public MessageListAdapter(Context context){
		this.context = context;
		this.unReadDrawable = context.getResources().getDrawable(R.drawable.img_tv_have_message_is_read);
	}
	
	public List<Message> getMessageList(){
		return listMessage;
	}
	/**
	 * A null argument counts as an empty list. Take an old message A with read state "2" and the
	 * need-update flag set: a new message with the same id gets state "2" and the flag set to
	 * true. If the old state were "1", the new message would get "1" and the flag would be false.
	 * Each old message is compared with every new one, so the cost grows with the product of the
	 * two sizes.
	 */
	public void setListMessage(List<Message> listMessage) {
		
		// carry the read state of already updated messages over to the new list
		if( listMessage == null ) listMessage = new ArrayList<>();
		for( Message m : this.listMessage ) {
			if( m.isMsgNeedUpdate() ) {
				for( Message newMsg : listMessage ) {
					if( m.getMsgId().equals(newMsg.getMsgId() ))  {
						newMsg.setMsgIsRead(m.getMsgIsRead());
						newMsg.setMsgNeedUpdate( "2".equals(m.getMsgIsRead()) );
					}
				}
			}
		}
		
		// The existing list is cleared and refilled rather than replaced, so callers holding the
		// result of getMessageList see the new contents.
		this.listMessage.clear();
		if( listMessage == null ) listMessage = new ArrayList<>();
		this.listMessage.addAll(listMessage);
	}
	private boolean isLoadingDataWhenClickItem = false;
	@Override
	public int getCount() {
		return listMessage.size();
	}

	@Override
	public Message getItem(int position) {
		return listMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the message id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// When convertView is null a row is inflated and its holder is stored as the tag;
		// otherwise the recycled row's holder is reused, so every view below must be reset on each
		// bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_message_listview_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Message message = listMessage.get(position);
		viewHolder.tvContent.setText(Html.fromHtml(message.getMsgContent()));
		viewHolder.tvTitle.setText(message.getSubBizTypeName());
		String dateStrFormatted = "";
		// Only time strings longer than 10 characters, such as the "yyyy-MM-dd HH:mm:ss" form, are
		// parsed and reformatted. Shorter strings, or a parse failure (which is only logged),
		// leave the date text empty.
		if( message.getMsgTime().length() > 10 ) {
			try {
				
		        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(message.getMsgTime() );
		        dateStrFormatted = new SimpleDateFormat("yyyy-MM-dd  HH: mm").format(date);
			} catch (ParseException e) {
				LogUtils.logErrorNamed("", e+"");
			}
		}
		viewHolder.tvDate.setText(Html.fromHtml( dateStrFormatted ));
		viewHolder.tvNext.setText(message.getMsgDetailTip());
		
		// "1" means unread and "2" means read. The flag is captured before markTheMsgRead changes
		// the state to "2", so the unread dot still shows on this first bind and disappears on the
		// next rebind.
		final boolean isUnread = "1".equals(message.getMsgIsRead());
		if( isUnread ) {
			// 标记当前消息已读
			markTheMsgRead(position, message);
		}

		if(isUnread) {
			// setCompoundDrawables draws with the drawable's own bounds, so a 10dp square is set
			// here first.
			unReadDrawable.setBounds(0,0, DisplayUtils.dpToPx(context, 10.0F), DisplayUtils.dpToPx(context, 10.0F));
			viewHolder.tvTitle.setCompoundDrawables(null, null, unReadDrawable, null);
		} else {
			viewHolder.tvTitle.setCompoundDrawables(null, null, null, null);
		}
		
		// The "next" hint is shown only for messages the dispatcher can route.
		if( MessageDispatcher.isRoutableMessage(message) )
			viewHolder.tvNext.setVisibility(View.VISIBLE);
		else
			viewHolder.tvNext.setVisibility(View.GONE);
        
		View v_div = convertView.findViewById(R.id.v_div);
		// The divider is visible only under the last row.
		if( position == listMessage.size() - 1 )	v_div.setVisibility(View.VISIBLE);
		else v_div.setVisibility(View.GONE);
		
		// A new listener is made on each bind, capturing this row's message, so recycled rows
		// never open a stale message.
		View.OnClickListener onClickListener =  new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsUtil.recordEventByResId(R.string.umeng_event_me_message_center_detail);
				if( !isLoadingDataWhenClickItem ){
					// The cast requires the adapter to have been built with a BaseActivity
					// context; any other context throws ClassCastException on click.
					MessageDispatcher.dispatchMessage((BaseActivity)context, message);
				}
			}
		} ;
		viewHolder.llMessageInfo.setOnClickListener(onClickListener);

		viewHolder.tvNext.setOnClickListener(onClickListener);
		
		return convertView;
	}

	/**
	 * 标记当前消息已读
	 */
	private void markTheMsgRead(int position, Message message) {
		// The item at position is the same object getView passed in. Setting the need-update flag
		// is what lets setListMessage copy this read state onto a reloaded list. The stored
		// counters are then updated for the message's level.
		getMessageList().get(position).setMsgIsRead("2");
		getMessageList().get(position).setMsgNeedUpdate(true);
		MessageManager.updateSPAfterReadAMsg( message.getMsgLevel());
	}
	
	/**
	 * Looks up each row's views once per inflated row so that rebinding avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder {

		TextView tvTitle;
		TextView tvContent;
		TextView tvDate;
		TextView tvNext;
		LinearLayout llMessageInfo;
		LinearLayout rlListItem;
		
		ViewHolder(View contentView) {
			rlListItem = (LinearLayout) contentView.findViewById(R.id.rl_message_list_item);
			tvContent = (TextView) contentView.findViewById(R.id.tv_message_content);
			tvDate = (TextView) contentView.findViewById(R.id.tv_message_date);
			tvTitle = (TextView) contentView.findViewById(R.id.tv_message_title);
			tvNext = (TextView) contentView.findViewById(R.id.tv_message_next);
			llMessageInfo = (LinearLayout) contentView.findViewById(R.id.ll_message_info);
		}
	}
	
}
