/*
 * Feeds a ListView from a list of NoteItem records using two row layouts: items whose getType() is
 * 1 use the note layout, and every other item uses the special-day layout. getView asks
 * getItemViewType for the row kind and inflates the matching layout only when no recycled view is
 * passed in. For a new view, initHolder builds a ViewHolder of looked-up child views; for a
 * recycled view, the holder is taken from the view's tag. setHolder then fills that holder from
 * the item at the same position, so the holder's fields and the row kind must agree.
 */
package cn.zalradex;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.data.DateFormat;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.NoteItem;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;

import java.util.List;

public class ListNoteItemAdapter extends BaseAdapter {
    /**
     * These are the row kinds returned by getItemViewType and checked in initHolder and setHolder;
     * the literals 1 and 2 in getView's switch match them.
     */
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_SPECIALDAY = 2;

    final int VIEW_TYPE = 4;
    /**
     * Holds the list passed to the constructor by reference; getCount, getItem and setHolder read
     * it directly.
     */
    private List<NoteItem> nLists;
    private LayoutInflater layoutInflater;
    private JImageLoader mImageLoader = null;
    private Context mContext;
    private String hDir = null;
    private JSession jsession;

    private int mCount;// 数据的个数
    /**
     * Each getItemViewType call overwrites this with the kind of the last position it was asked
     * about.
     */
    private ModeType.NTYPE Type;

    public ListNoteItemAdapter(Context context, List<NoteItem> nlists,
                               int userid) {
        // Casts the application context, so the app's Application class must be a JSession or a
        // ClassCastException is thrown.
        jsession = (JSession) context.getApplicationContext();
        this.nLists = nlists;
        layoutInflater = LayoutInflater.from(context);
        mCount = nlists.size();
        mContext = context;
        mImageLoader = new JImageLoader(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only getType() == 1 counts as a note; any other value, for example 0 or 3, goes to the
        // special-day branch and returns 2.
        Type = nLists.get(position).getType() == 1 ? ModeType.NTYPE.NOTES
                : ModeType.NTYPE.SPECAILDAYS;

        int type = 0;

        if (Type == ModeType.NTYPE.SPECAILDAYS)
            type = 2;
        else if (Type == ModeType.NTYPE.NOTES)
            type = 1;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
        return nLists.size();
    }

    @Override
    public Object getItem(int position) {
        return nLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder holder = null;
        // A non-null convertView is a recycled row of the same view type, so the holder in its tag
        // already matches type.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_listnote, null);
                    break;
                case 2:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_listspecialday, null);

                    break;
                default:
                    break;
            }
            holder = initHolder(holder, convertView, type, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setHolder(holder, position, type);

        return convertView;
    }

    /**
     * Caches the child views of one row so findViewById runs only when a row is first inflated;
     * fields that belong to the other layout stay null.
     */
    static class ViewHolder {
        TextView noteDay_yearmonth = null;// 年-月
        TextView noteDay_date = null;// 日期
        TextView content = null;
        TextView description = null;
        ImageView Status = null;// icon_notestatus_normal icon_notestatus_text
        TextView leftTime = null;
        TextView tags = null;
        RelativeLayout nSummery = null;
        LinearLayout price = null;
        TextView price_oil = null;
        TextView price_deposit = null;
        TextView noticeTime = null;

        TextView uptoNow = null;

    }

    public ViewHolder initHolder(ViewHolder holder, View view, int type,
                                 int position) {
        ViewHolder holder1 = new ViewHolder();

        // The date fields exist only in the special-day layout and the notice-time field only in
        // the note layout; setHolder touches each of them only under the same type check.
        if (type == TYPE_SPECIALDAY) {
            holder1.noteDay_yearmonth = (TextView) view
                    .findViewById(R.id.noteDay_yearmonth);
            holder1.noteDay_date = (TextView) view
                    .findViewById(R.id.noteDay_date);
        } else if (type == TYPE_NOTE) {
            holder1.noticeTime = (TextView) view
                    .findViewById(R.id.noteDay_noticetime);
        }

        holder1.content = (TextView) view.findViewById(R.id.content);
        holder1.description = (TextView) view.findViewById(R.id.description);
        holder1.Status = (ImageView) view.findViewById(R.id.status);
        holder1.leftTime = (TextView) view.findViewById(R.id.lefttime);
        holder1.uptoNow = (TextView) view.findViewById(R.id.uptonow);
        holder1.nSummery = (RelativeLayout) view.findViewById(R.id.nSummery);

        // Storing the holder as the tag lets getView reuse it for recycled rows.
        view.setTag(holder1);
        return holder1;
    }

    private void setHolder(ViewHolder holder, int position, final int type) {

        String content = nLists.get(position).getContent();
        // Non-null content is turned into a SpannableString by HtmlEmote before display; null
        // clears the text so a recycled row does not keep the previous item's content.
        if (content != null) {
            HtmlEmote htmle = new HtmlEmote();
            SpannableString contentemote = htmle.ContentsHtmls(content,
                    mContext);
            holder.content.setText(contentemote);
        } else {
            holder.content.setText("");
        }

        nLists.get(position).getCreateTime();
        String description = nLists.get(position).getDescription();

        // An empty description shows the n_nodescription string; a null one leaves whatever text
        // the view already holds.
        if (description != null)
            holder.description.setText(description.length() == 0 ? mContext
                    .getString(R.string.n_nodescription) : description);

        long nextday = nLists.get(position).getLeftDay();
        DateFormat df = new DateFormat(nextday);

        // The left-day value is formatted once here and used by both branches below.
        String lefttime = df.CoumputerTime();

        String status = null;

        if (type == TYPE_SPECIALDAY) {
            holder.noteDay_yearmonth.setText(nLists.get(position)
                    .getRemindYear()
                    + " "
                    + nLists.get(position).getRemindMonth());
            holder.noteDay_date.setText(nLists.get(position).getRemindDay()
                    + "");

            holder.uptoNow
                    .setText(mContext.getString(R.string.uptonow)
                            + " "
                            + nLists.get(position).getUptoNow()
                            + mContext.getString(R.string.one_day));

            // The threshold 10 * 24 * 3600 * 1000 evaluates to 864,000,000 in int arithmetic; a
            // nextday above it shows a blank image, otherwise the alarm icon.
            if (nextday > 10 * 24 * 3600 * 1000) {
                holder.Status.setImageResource(R.drawable.blankimg);
            } else
                holder.Status.setImageResource(R.drawable.icon_notestatus_alarm);

            status = mContext.getString(R.string.s_left) + lefttime;

        } else if (type == TYPE_NOTE) {

            String promptTime = nLists.get(position).getPromptTime();
            // An empty prompt time marks a plain text note: the text icon is shown and status is
            // empty, which clears leftTime. Otherwise the normal icon, the prompt time and the
            // remaining time appear.
            if (promptTime.length() != 0) {
                holder.Status
                        .setImageResource(R.drawable.icon_notestatus_normal);
                holder.noticeTime.setText(mContext
                        .getString(R.string.note_noticetime) + ": " + promptTime);
                status = mContext.getString(R.string.n_left) + lefttime;
            } else {
                holder.Status.setImageResource(R.drawable.icon_notestatus_text);
                holder.noticeTime.setText(mContext
                        .getString(R.string.note_noticetime_no));

                status = "";
            }

        }

        // Runs for both kinds, so a recycled row always gets fresh leftTime text; status is still
        // null for any other type.
        holder.leftTime.setText(status);
    }

}
