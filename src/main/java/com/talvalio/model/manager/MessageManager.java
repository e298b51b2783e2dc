/*
 * Holds the local cache of pushed messages, message categories and bulk messages, along with the
 * unread counters kept in SPManager. Database work goes through the MessageDao, MessageCategoryDao
 * and MessageBulkDao singletons. The reset methods delete and then insert inside a transaction,
 * using this class's single-row helpers, which catch and log their own SQLExceptions. The sync
 * methods get unread counts from the message block or from EaseChatUtil, store them in SPManager
 * and post an App_MessageChanged event.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.dao2.MessageBulkDao;
import com.talvalio.dao2.MessageCategoryDao;
import com.talvalio.dao2.MessageDao;
import com.talvalio.model.entity.Block;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * App推送消息管理
 */
public class MessageManager {
    private static final int MAX_DISP_MSG_NUMBER = 99;
	private static final String TAG = "MessageManager";

	/**
	 * Reads every category row. A SQLException or a null result gives a new empty list, never
	 * null.
	 */
	public static List<MessageCategory> getMessageCategory(){
        List<MessageCategory> messageCategory = new ArrayList<>();
        boolean dbError = false;
        try {
            //queryBuilder支持多条件查询
            List<MessageCategory> msgList = MessageCategoryDao.getInstance().queryAll(MessageCategory.class);
            if (msgList != null) {
                messageCategory = msgList;
            }
        } catch (SQLException e1) {
            dbError = true;
            LogUtils.logErrorTagged(TAG, "A Exception occur when query message",e1);
        }
        //如果发生错误，清空缓存
        return dbError || messageCategory == null ? new ArrayList<MessageCategory>() : messageCategory;
    }

	public static List<Message> getMessages(){
		List<Message> messages = new ArrayList<>();
		boolean dbError = false;
		try {
			//queryBuilder支持多条件查询
			List<Message> msgList = MessageDao.getInstance().queryAll(Message.class);
			if (msgList != null) {
				messages = msgList;
			}
		} catch (SQLException e1) {
			dbError = true;
			LogUtils.logErrorTagged(TAG, "A Exception occur when query message",e1);
		}
		//如果发生错误，清空缓存
		return dbError || messages == null ? new ArrayList<Message>() : messages;
	}

	/**
	 * Filters on the bizType column through a field-value map, with the same empty-list fallback
	 * as getMessages.
	 */
	public static List<Message> getBizTypeMessages(String bizType){
		List<Message> messages = new ArrayList<>();
		boolean dbError = false;
		try {

			HashMap<String,Object> condition = new HashMap<String,Object>();
			condition.put("bizType",bizType);

			//queryBuilder支持多条件查询
			List<Message> msgList = MessageDao.getInstance().queryForFieldValues(condition,Message.class);
			if (msgList != null) {
				messages = msgList;
			}
		} catch (SQLException e1) {
			dbError = true;
			LogUtils.logErrorTagged(TAG, "A Exception occur when query message",e1);
		}
		//如果发生错误，清空缓存
		return dbError || messages == null ? new ArrayList<Message>() : messages;
	}

    public static void deleteMessageCategory() {
        try {
            MessageCategoryDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The table is dropped and rebuilt, which empties it. A SQLException is only
                    // logged, not passed to the caller.
                    MessageCategoryDao.getInstance().recreateTable(MessageCategory.class);
                    return null;
                }
            });
        } catch (SQLException e1) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when deleteMessage(String messageId) by ormlite",e1);
        }
    }

    public static boolean resetMessageCategory(final List<MessageCategory> messageCategory) {
        boolean result = false;
        try {
            // Clears the categories, then inserts each given one. deleteMessageCategory and
            // addMessageCategory log their own errors instead of throwing, so the result is false
            // only when the outer transaction itself throws.
            result = MessageCategoryDao.getInstance().runInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    deleteMessageCategory();
                    for (MessageCategory sub : messageCategory) {
                        addMessageCategory(sub);
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when resetCars by ormlite", e);
        }
        return result;
    }

	/**
	 * Synchronized, so two resets cannot interleave their delete and insert steps. The bizType of
	 * the first message decides which cached messages are removed before the whole list is
	 * inserted. An empty list changes nothing and still returns true.
	 */
	public synchronized static boolean resetMessages(final List<Message> messages) {
		boolean result = false;
		try {
			result = MessageDao.getInstance().runInTransaction(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					if (messages.size() > 0) {
						//获取对应服务的所有消息，然后删除
						List<Message> textMsgs = getBizTypeMessages(messages.get(0).getBizType());
						for (Message sub : textMsgs) {
							deleteMessage(sub.getMsgId());
						}

						for (Message sub : messages) {
							addMessage(sub);
						}
					}
					return true;
				}
			});
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when resetCars by ormlite", e);
		}
		return result;
	}

    public static void deleteMessage(final String messageId) {
        try {
            MessageDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> map = new HashMap<>();
                    // Matches on the msg_id column and deletes only the first row found.
                    map.put("msg_id", messageId);
                    List<Message> messages = MessageDao.getInstance().queryForFieldValues(map, Message.class);
                    if(messages != null) {
                        Message oneMessage = messages.get(0);
                        if(oneMessage != null) {
                            MessageDao.getInstance().delete(oneMessage);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e1) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when deleteMessage(String messageId) by ormlite",e1);
        }
    }

    public static void updateMessageCategory(final String categoryType,final int reallyReadSize) {
        try {
            MessageCategoryDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> map = new HashMap<>();
                    map.put("category_type", categoryType);
                    List<MessageCategory> categories = MessageCategoryDao.getInstance().queryForFieldValues(map, MessageCategory.class);
                    if(categories != null) {
                        MessageCategory messageCategory = categories.get(0);
                        // Subtracts reallyReadSize from the first matching category's unread count
                        // and saves it. For example, a count of 5 with 3 read stores 2.
                        messageCategory.setCategoryUnReadNumber(messageCategory.getCategoryUnReadNumber() - reallyReadSize);
                        MessageCategoryDao.getInstance().update(messageCategory);
                    }
                    return null;
                }
            });
        } catch (SQLException e1) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when deleteMessage(String messageId) by ormlite",e1);
        }
    }

    /**
     * 添加消息分类
     *
     * @param categoryMessage
     * @return 添加的条数，失败返回-1
     */
    public static int addMessageCategory(MessageCategory categoryMessage) {
        int result = -1;
        try {
            result = MessageCategoryDao.getInstance().create(categoryMessage);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when addCar by ormlite", e);
        }
        return result;
    }

	/**
	 * Returns create's return value, or -1 when the insert throws.
	 */
	public static int addMessage(Message message) {
		int result = -1;
		try {
			result = MessageDao.getInstance().create(message);
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when addMessage by ormlite", e);
		}
		return result;
	}

    public static boolean addMessages(List<Message> messages) {
        boolean result = true;
        try {
            // There is no transaction around this loop. The first SQLException stops it and
            // returns false, and this method does not undo the inserts made before it.
            for(Message sub : messages) {
                MessageDao.getInstance().create(sub);
            }
        } catch (SQLException e) {
			result = false;
			LogUtils.logErrorTagged(TAG, "A Exception accur when addCar by ormlite", e);
		}
		return result;
	}

    /**
     * 清除当前缓存数据的所有信息
     */
    public static boolean deleteAllMessage() {
        boolean result = false;
        //事务处理
        try {
            MessageDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The result is true only when clearing the table inside the transaction
                    // finished without a SQLException.
                    MessageDao.getInstance().clearTable(Message.class);
                    return null;
                }
            });
            result = true;
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "A Exception accur when addCar by ormlite", e);
        }
        return result;
    }

    public static void updateSPAfterReadAMsg(String msgType) {
        // Type "1" decrements the important counter and "2" the normal counter, each floored at 0:
        // a stored 0 would become -1 and is saved as 0. Any other type changes nothing.
        if("1".equals(msgType)) {
            int importMsgCount = SPManager.getImportantUnreadCount() - 1;
            SPManager.setImportantUnreadCount(importMsgCount < 0 ? 0 : importMsgCount);
        } else if("2".equals(msgType)) {
            int normalMsgCount = SPManager.getNormalUnreadCount() - 1;
            SPManager.setNormalUnreadCount(normalMsgCount < 0 ? 0 : normalMsgCount);
        }
    }

	/**
	 * 在登录状态显示 "..."的时候，角标用100
	 */
	public static void syncBlocksMsgUnreadCount(){
		Block myMsgBlock = BlocksManager.getMyMsgBlock();
		// Stays 0 when there is no message block. The value overwrites the important unread count
		// rather than adding to it.
		int unReadCount = 0;
		if(myMsgBlock != null) {
			String countStr = myMsgBlock.getBadgeTextLogin();
			if("...".equals(countStr)){
				countStr = String.valueOf(100);
			}
			unReadCount += CastUtils.castToInt(countStr, 0);
		}
		SPManager.setImportantUnreadCount(unReadCount);
		EventUtils.postEvent(new Event("App_MessageChanged"), false);
	}

	public static void syncIMMsgUnreadCount(@Nullable final Activity srcActivity){
		new EaseChatUtil().loadUnreadCount(new EaseChatUtil.UnreadCountCallback() {
			@Override
			public void getSuccess(int count) {
				// Stores and announces only a non-negative count that differs from the saved one,
				// so a repeated result posts no event.
				if(SPManager.getIntValue("message_im_unread",0) != count && count >= 0){
					SPManager.putIntValue("message_im_unread",count);
					// 发布消息更新通知
					EventUtils.postEvent(new Event("App_MessageChanged"), false);
				}
			}

			@Override
			public void getFail() {
				//ignore
			}

			@Override
			public void tokenInvalid() {
				//token无效直接去登录
				if (srcActivity != null && !srcActivity.isFinishing()) {
					// Redirects to login only while the given activity exists and is not
					// finishing. With a null activity, an invalid token is ignored.
					UserManager.goToLoginActivityByTokenTimeOut(srcActivity);
				}
			}
		});
	}

	/**
	 * 耗时方法，IM环信未读消息需要等待环信数据
	 */
	public static int syncIMMsgUnreadCountInHeavy(){
		long start = System.currentTimeMillis();
		// A one-element array lets the callback, which runs on another thread, set the value this
		// method returns. It starts at -1.
		final int[] unReadCount = {
			-1
		};
		// Any of the three callbacks releases the latch, so the calling thread waits for the first
		// answer but at most 10000 ms. A failure, an invalid token or a timeout leaves -1 as the
		// result.
		final CountDownLatch latch = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run(){
				new EaseChatUtil().loadUnreadCount(new EaseChatUtil.UnreadCountCallback() {
					@Override
					public void getSuccess(int count) {
						if (SPManager.getIntValue("message_im_unread", 0) != count && count >= 0) {
							SPManager.putIntValue("message_im_unread", count);
						}
						unReadCount[0] = count;
						latch.countDown();
					}

					@Override
					public void getFail() {
						latch.countDown();
					}

					@Override
					public void tokenInvalid() {
						latch.countDown();
					}
				});
			}
		}).start();
		try {
			latch.await(10000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LogUtils.logErrorTagged(TAG, e.getMessage(), e);
		}
		LogUtils.logDebugTagged("--->", "syncIMMsgUnreadCountInHeavy cost: " + (System.currentTimeMillis() - start));
		return unReadCount[0];
	}

	public static void saveBulkMsgs(int page, List<MessageBulk> bulkMessages) {
    	// Page 1 goes through MessageBulkDao.saveAll, and every other page number goes through
    	// updateAll.
    	if (page == 1) {
			MessageBulkDao.saveAll(bulkMessages);
		} else {
    		MessageBulkDao.updateAll(bulkMessages);
		}

	}

	public static List<MessageBulk> getBulkMsgs() {
    	return MessageBulkDao.getAll();
	}

}
