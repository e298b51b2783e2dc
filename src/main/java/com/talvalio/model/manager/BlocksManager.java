/*
 * Manages the display blocks stored through BlockDao, each tied to a position string. For the
 * "mine" position, getBlocks and setBlocks pass the list through genDefaultBlocksIfNeed, and
 * resetBlocks does so for any list. That method appends a scan block whenever no block carries the
 * scan event id. findHeadBlocks moves header blocks out of a list in place. groupBlocks splits a
 * list into one group per type, with the my-order group first. isEquals compares two such grouped
 * lists field by field.
 */
package com.talvalio.model.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.dao2.BlockDao;
import com.talvalio.model.entity.Block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlocksManager {

    public static final String BLOCK_TYPE_MY_MSG = "myMsg";
    public static final String BLOCK_TYPE_MY_ORDER = "me_myOrder";
    public static final String BLOCK_TYPE_HEAD = "header";

    /**
     * Position key for which reads and writes add the default scan block.
     */
    public static final String BLOCK_POSITION_MINE = "mine";

    /* event ids */
    public static final String BLOCK_EVENT_ID_ORDER_ALL = "cxyapp_e_my_allOrder";
    public static final String BLOCK_EVENT_ID_ORDER_WAITING_PAY = "cxyapp_e_my_payingOrder";
    public static final String BLOCK_EVENT_ID_ORDER_WAITING_CONFIRM = "cxyapp_e_my_notConfirmOrder";
    public static final String BLOCK_EVENT_ID_ORDER_WAITING_CONSUME = "cxyapp_e_my_notUesdOrder";
    public static final String BLOCK_EVENT_ID_ORDER_HANDLING = "cxyapp_e_my_processedOrder";
    public static final String BLOCK_EVENT_ID_COUPON = "cxyapp_e_my_coupon";
    public static final String BLOCK_EVENT_ID_MY_POSTS = "cxyapp_e_my_add_myPost";
    public static final String BLOCK_EVENT_ID_MY_COMMENTS = "cxyapp_e_my_add_myComment";
    public static final String BLOCK_EVENT_ID_INTAGRAL = "cxyapp_e_my_integral";
    /**
     * Event id whose presence decides whether genDefaultBlocksIfNeed appends its default block.
     */
    public static final String BLOCK_EVENT_ID_SCAN = "cxyapp_e_my_add_scan";
    public static final String BLOCK_EVENT_ID_USER_ASSET = "cxyapp_e_my_asset";


    @NonNull
    public static List<Block> getBlocks(String position) {

        // The default block below is added only to the returned list and is not saved here.
        List<Block> blocks = BlockDao.getByPosition(position);

        if (BLOCK_POSITION_MINE.equals(position)) {
            genDefaultBlocksIfNeed(blocks);
        }

        return blocks;
    }

    /* add the default blocks if needed and save the blocks */
    public static boolean resetBlocks(List<Block> blocks) {
        // An empty list returns false before anything is added or saved, so stored blocks stay
        // untouched.
        if (blocks.size() == 0) {
            return false;
        }

        // Unlike setBlocks, this adds the default block without checking any position, and the
        // added block is always marked as "mine".
        genDefaultBlocksIfNeed(blocks);

        return BlockDao.saveAll(blocks);
    }

    /* replace the blocks of the given position */
    public static boolean setBlocks(String position, List<Block> blocks) {
        if (blocks.size() == 0) {
            return false;
        }

        // Other positions are stored exactly as given.
        if (BLOCK_POSITION_MINE.equals(position)) {
            genDefaultBlocksIfNeed(blocks);
        }

        return BlockDao.replaceByPosition(position, blocks);
    }

    /**
     * Scans for the scan event id and stops at the first match. When none is found it appends one
     * block to the caller's list, so the list must allow adding. The new block has an empty type
     * rather than null, so groupBlocks still puts it in a group. Badges are off and the block is
     * not hidden when logged out.
     */
    public static void genDefaultBlocksIfNeed(List<Block> blocks) {

        boolean isFound = false;
        for (Block block : blocks) {
            if (BLOCK_EVENT_ID_SCAN.equals(block.getEventId())) {
                isFound = true;
                break;
            }
        }

        if (!isFound) {
            Block b = new Block();
            b.setType("");
            b.setName("扫一扫");
            b.setEventId(BLOCK_EVENT_ID_SCAN);
            b.setShowBadge(false);
            b.setBadgeTextLogin("");
            b.setBadgeTextLogout("");
            b.setPosition(BLOCK_POSITION_MINE);
            b.setIconUrl("http://static.example/v5icon/app_640_icon_saoyisao_white@3x.png");
            b.setHideInLogout(false);
            blocks.add(b);
        }
    }

    /* remove the blocks whose type is 'header' and return them */
    public static List<Block> findHeadBlocks(@NonNull List<Block> blocks) {
        // Matches go into a new list, and removeAll then deletes them from the caller's list. The
        // caller's list must therefore allow removal, and after the call it holds only non-header
        // blocks.
        List<Block> head = new ArrayList<>();

        for (Block block : blocks) {
            if (BLOCK_TYPE_HEAD.equals(block.getType())) {
                head.add(block);
            }
        }

        blocks.removeAll(head);
        return head;
    }


    public static List<List<Block>> groupBlocks(List<Block> blocks) {
        List<List<Block>> set = new ArrayList<>();


        // Distinct non-null types, in the order they are first seen. Blocks with a null type fall
        // into no group. For example, types [a, b, a, null] give groups [[a1, a2], [b]].
        List<String> orders = new ArrayList<>();

        for (Block block : blocks) {
            if (block.getType() != null && !orders.contains(block.getType())) {
                orders.add(block.getType());
            }
        }

        for (String order : orders) {
            List<Block> b = new ArrayList<>();
            for (Block block : blocks) {
                if (order.equals(block.getType())) {
                    b.add(block);
                }
            }
            set.add(b);
        }


        // Collections.sort is stable, so only the group whose first block has the my-order type
        // moves to the front. All other groups keep the order in which their types first appeared.
        Collections.sort(set, new Sort4TopMyOrder());

        return set;
    }

    public static Block getMyMsgBlock() {

        // Because this goes through getBlocks, the default scan block may be appended in memory.
        // The method returns the first block of the myMsg type, or null.
        List<Block> blocks = getBlocks(BLOCK_POSITION_MINE);

        for (Block b : blocks) {
            if (BLOCK_TYPE_MY_MSG.equals(b.getType())) {
                return b;
            }
        }

        return null;
    }

    /* sort the user order group to top */
    private static class Sort4TopMyOrder implements Comparator<List<Block>> {

        /**
         * Each type forms only one group, so at most one group starts with the my-order type. That
         * group compares as smaller than every other group, and any other pair compares as equal.
         */
        @Override
        public int compare(List<Block> lhs, List<Block> rhs) {

            if (lhs.size() > 0 && BLOCK_TYPE_MY_ORDER.equals(lhs.get(0).getType())) {
                return -1;
            }

            if (rhs.size() > 0 && BLOCK_TYPE_MY_ORDER.equals(rhs.get(0).getType())) {
                return 1;
            }

            return 0;
        }
    }

    public static String getUpdateTime(String position) {
        // An empty or null position returns "" without touching the DAO.
        if (TextUtils.isEmpty(position)) {
            return "";
        }

        // For "mine" with nothing stored, the list holds only the new default block. Its update
        // time is whatever a fresh Block holds, since it was never set.
        List<Block> blocks = getBlocks(position);
        if (blocks.size() > 0) {
            return blocks.get(0).getUpdateTime();
        }
        return "";
    }


    /**
     * @param local
     *            : local block list which wrapper by groups
     * @param remote
     *            : remote block list which wrapper by groups
     * @return true, the two list are equal each other false, otherwise
     */
    public static boolean isEquals(@NonNull List<List<Block>> local, @NonNull List<List<Block>> remote) {

        // Groups are compared by index, so the same groups in a different order count as unequal.
        if (local.size() != remote.size()) {
            return false;
        }

        for (int g = 0; g < local.size(); g++) {
            List<Block> localGroup = local.get(g);
            List<Block> remoteGroup = remote.get(g);

            // A null remote group counts as a difference, while a null local group would fail on
            // size().
            if (remoteGroup == null || localGroup.size() != remoteGroup.size()) {
                return false;
            }

            // in same group, compare the element of each group has same order
            // and content
            for (int i = 0; i < localGroup.size(); i++) {
                Block lb = localGroup.get(i);
                Block rb = remoteGroup.get(i);
                if (rb == null) {
                    return false;
                }

                // Every local name must be non-null, because it is compared directly. Other fields
                // go through toSafeString on both sides before they are compared. The XOR is true
                // when the two badge or hide flags differ. The update time is not compared.
                if (!lb.getName().equals(rb.getName())
                        || !FormatUtils.toSafeString((Object) lb.getEventId()).equals(FormatUtils.toSafeString((Object) rb.getEventId()))
                        || !FormatUtils.toSafeString((Object) lb.getPosition()).equals(FormatUtils.toSafeString((Object) rb.getPosition()))
                        || !FormatUtils.toSafeString((Object) lb.getType()).equals(FormatUtils.toSafeString((Object) rb.getType()))
                        || !FormatUtils.toSafeString((Object) lb.getTypeName()).equals(FormatUtils.toSafeString((Object) rb.getTypeName()))
                        || !FormatUtils.toSafeString((Object) lb.getTypeInfo()).equals(FormatUtils.toSafeString((Object) rb.getTypeInfo()))
                        || !FormatUtils.toSafeString((Object) lb.getValueLogin()).equals(FormatUtils.toSafeString((Object) rb.getValueLogin()))
                        || !FormatUtils.toSafeString((Object) lb.getValueLogout()).equals(FormatUtils.toSafeString((Object) rb.getValueLogout()))
                        || lb.isShowBadge() ^ rb.isShowBadge()
                        || !FormatUtils.toSafeString((Object) lb.getBadgeTextLogin()).equals(FormatUtils.toSafeString((Object) rb.getBadgeTextLogin()))
                        || !FormatUtils.toSafeString((Object) lb.getBadgeTextLogout()).equals(FormatUtils.toSafeString((Object) rb.getBadgeTextLogout()))
                        || !FormatUtils.toSafeString((Object) lb.getIconUrl()).equals(FormatUtils.toSafeString((Object) rb.getIconUrl()))
                        || !FormatUtils.toSafeString((Object) lb.getTargetUrl()).equals(FormatUtils.toSafeString((Object) rb.getTargetUrl()))
                        || lb.isHideInLogout() ^ rb.isHideInLogout()) {

                    return false;
                }

            }

        }

        // Reached only when the group counts, the group sizes and every compared field match at
        // every index.
        return true;
    }

}
