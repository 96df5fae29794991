/*
 * A ListView whose rows can be picked up by holding a finger on them and then moved.
 * onInterceptTouchEvent records where and when the finger went down. After more than a second
 * without scrolling, a move in onTouchEvent calls prepareDrag, which floats a bitmap snapshot of
 * the row in its own window and hides the source row. Later moves go to onDrag, and the release
 * goes to stopDrag then onDrop. The positions and flags kept in fields link these calls to draw(),
 * which paints a dashed connector while a main device hovers over another main device. The adapter
 * must be a DeviceAdapter of Device items, and its last row is kept out of both dragging and
 * clicking.
 */
package com.quavidex.wifiversabridge.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.adapter.DeviceAdapter;
import com.quavidex.wifiversabridge.devicemanager.Device;

/**
 * 长按拖动listview
 * 最后一项为adapter里虚加的footer view，不参与拖动和点击
 */
public class DragListView extends ListView {

    /**
     * Platform touch slop in pixels, used by prepareDrag to widen the auto-scroll bounds around
     * the pressed point.
     */
    private int scaledTouchSlop;
    // 拖动view
    private WindowManager windowManager;
    /**
     * Layout of the floating image; onDrag rewrites its y and alpha on every move.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Set by startDrag and cleared by stopDrag; onTouchEvent checks it to tell a drag in progress
     * from a plain press.
     */
    private ImageView dragImageView;

    // 被拖动的item及其状态
    private View dragSrcItem;
    /**
     * Row background that prepareDrag hides or recolours, and that onDrop restores.
     */
    private View dragSrcItemBg;
    /**
     * Prompt inside a sub-device row; onDrag switches its text as the finger moves in and out of
     * the list rows.
     */
    private TextView dragSubSrcPrompt;
    /**
     * True only in SCROLL_STATE_TOUCH_SCROLL; while set, no drag can start and a release is not
     * treated as a click.
     */
    private boolean isScrolling;

    // 开始拖动和移动手指的位置-->拖动view和adapter的位置
    private int dragPoint;
    /**
     * Finger's raw screen y minus its view y, which is the list's offset on screen; it converts
     * list coordinates into window coordinates for the floating image.
     */
    private int dragOffset;
    /**
     * Adapter position under the finger; it keeps its last valid value while the finger is over a
     * gap.
     */
    private int dragPosition;
    /**
     * Adapter position the drag started from; it stays fixed for the whole gesture.
     */
    private int dragSrcPosition;

    // 长按项时向上滚动和向下滚动的边界y
    private int upScrollBounce;
    /**
     * The list scrolls when the finger moves above upScrollBounce or below downScrollBounce.
     */
    private int downScrollBounce;

    // 判断点击与拖动
    private int upY;
    /**
     * Down y for the click test on release.
     */
    private int downY;
    /**
     * Press time in ms, or 0 when the press did not land on a draggable row; 0 blocks prepareDrag.
     */
    private long touchStartTime;

    // 绘制线
    private boolean needDrawLine;
    /**
     * Latest move coordinates, read by draw() to place the connector.
     */
    private int moveX;
    private int moveY;


    @SuppressLint("ClickableViewAccessibility")
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Tracks only whether the user is scroll-dragging the list; onScroll is not needed.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    default:
                        isScrolling = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private boolean prepareDrag(MotionEvent ev) {
        logshow("prepareDrag");
        DeviceAdapter adapter = (DeviceAdapter) getAdapter();
        adapter.setListItemIsDragging(true);
        // 初始化触摸位置
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Both positions start at the pressed row; onDrag and onDrop later move only dragPosition.
        dragPosition = dragSrcPosition = pointToPosition(x, y);

        // 如果返回值不在有效元素范围内，忽略该事件
        if (dragPosition == AdapterView.INVALID_POSITION) {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
            return false;
        }

        Device device = (Device) adapter.getItem(dragPosition);

        if (device == null) {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
            return false;
        }

        boolean isSubDevice = device.isSubDevice();

        // Rows for which isMainSync is true never start a drag.
        if (device.isMainSync()) {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
            return false;
        }

        // getChildAt takes an index among the visible children, so the first visible adapter
        // position is subtracted.
        ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

        // Finger's distance from the row top, kept so the image stays under the finger. Example:
        // press at y 250 on a row whose top is 200 gives 50, so the image starts at the row's own
        // top.
        dragPoint = y - itemView.getTop();
        dragOffset = (int) (ev.getRawY() - y);

        View dragger;
        if (isSubDevice) {
            dragger = itemView.findViewById(R.id.layout_sub_device);
            dragSrcItem = dragger;
            dragSrcItemBg = itemView.findViewById(R.id.sub_device_container);
        } else {
            dragger = itemView.findViewById(R.id.layout_device_item);
            dragSrcItem = dragger;
            dragSrcItemBg = itemView.findViewById(R.id.layout_device_item_bg);
        }

        // A drag starts only when the press lies to the right of a point 20 px left of the drag
        // area's left edge; otherwise the press is dropped by zeroing touchStartTime.
        if (dragger != null && x > dragger.getLeft() - 20) {

            ImageView imageConnect = (ImageView) itemView.findViewById(R.id.image_connect);

            if (!isSubDevice) {
                // 拖動的时候隐藏主设备背景
                dragSrcItemBg.setBackgroundResource(R.drawable.devicemanage_item_bg_trans);
            }
            // Example: with a height of 900, y 100 and a slop of 16, up = min(84, 300) = 84 and
            // down = max(116, 600) = 600.
            upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
            downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);

            // The snapshot copies the drawing cache, so it does not change when the row is later
            // hidden.
            itemView.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());

            // IM699 不支持拖动
            if (device.getProject().equals("IM699")) {
                dragSrcItemBg.setBackgroundResource(R.drawable.round_item_write);
                adapter.showNotSupport();
                touchStartTime = 0;
                adapter.noClick(true);
                adapter.setListItemIsDragging(false);
                return false;
            }

            startDrag(bm, y);

            // A main device hides its row and turns on the connector line. A sub-device hides only
            // its background and shows the prompt and the connect image.
            if (!isSubDevice) {
                // 主设备拖动draw
                needDrawLine = true;
                // 拖动中的item、从列表中隐藏
                dragger.setVisibility(View.GONE);

            } else {
                // 子设备拖动 提示文字初始化
                needDrawLine = false;
                // 拖动中的item、从列表中隐藏
                dragSrcItemBg.setVisibility(View.GONE);
                dragSubSrcPrompt = (TextView) itemView.findViewById(R.id.drag_prompt);
                dragSubSrcPrompt.setVisibility(View.VISIBLE);
                imageConnect.setVisibility(VISIBLE);
            }
        } else {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
        }

        return true;
    }

    /**
     * 创建拖动的图像
     */
    public void startDrag(Bitmap bm, int y) {
        // Removing any old image first means at most one floating window exists at a time.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        // Same formula as in onDrag: the row top in screen coordinates, which keeps the finger's
        // offset within the row.
        windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets the touches pass through to the list, which must keep getting the
        // move events. LAYOUT_IN_SCREEN measures y from the screen top, matching getRawY.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
        logshow("startDrag");
    }

    public void stopDrag() {
        // Safe to call repeatedly; it does nothing when no image is shown.
        if (dragImageView != null) {
            logshow("stopDrag");
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // 捕获当前拖动的item位置
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                downY = (int) ev.getY();
                dragPosition = dragSrcPosition = pointToPosition(x, downY);

                // The adapter's last row is a footer, so a press on it counts as a press on no
                // row.
                if (dragSrcPosition == getAdapter().getCount() - 1) {
                    dragPosition = dragSrcPosition = AdapterView.INVALID_POSITION;
                }

                // 如果返回值不在有效元素范围内，忽略该事件
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    touchStartTime = 0;
                    break;
                }

                touchStartTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        // The event is only observed here; interception is left to ListView.
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN makes the rest of the gesture come to this method.
                return true;
            case MotionEvent.ACTION_UP:
                int upX = (int) ev.getX();
                int upY = (int) ev.getY();

                // If a drag is active, the release drops it. Otherwise, a release within 30 px of
                // the down y (for example down at 200 and up at 220) counts as a click, unless the
                // list was touch-scrolling.
                if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
                    stopDrag();
                    onDrop(upX, upY);
                    return true;
                } else if (Math.abs(upY - downY) < 30 && !isScrolling) {
                    logshow("onListItemClick");
                    onListItemClick(upX, upY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends with no drop: the floating image goes and the list refreshes
                // again, which shows the hidden row.
                if (dragImageView != null) {
                    stopDrag();
                    needDrawLine = false;
                    ((DeviceAdapter) getAdapter()).setListItemIsDragging(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Milliseconds since the down event. Because the check runs only on moves, the
                // hold must be followed by a move.
                long timeCha = System.currentTimeMillis() - touchStartTime;

                moveX = (int) ev.getX();
                moveY = (int) ev.getY();

                // Example: down at t, then a move at t + 1200 ms without scrolling starts the
                // drag. Once dragImageView is set, later moves take the second branch.
                if ((dragImageView == null) && (touchStartTime != 0) && (timeCha > 1000) && !isScrolling) {
                    prepareDrag(ev);
                    return true;
                } else if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
                    onDrag(moveX, moveY);
                    return true;
                }

                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 拖动执行，在Move方法中执行
     */
    public void onDrag(int x, int y) {
        // tempPosition is compared with INVALID_POSITION again in the sub-device check below.
        int tempPosition = 0;
        if (dragImageView != null) {
            // Alpha 0.8 makes the image see-through from the first move onward.
            windowParams.alpha = 0.8f;
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }

        // 更新拖动到的item
        if ((tempPosition = pointToPosition(x, y)) != AdapterView.INVALID_POSITION) {
            dragPosition = tempPosition;
        }

        DeviceAdapter adapter = (DeviceAdapter) getAdapter();
        Device srcDevice = (Device) adapter.getItem(dragSrcPosition);
        if (srcDevice == null) {
            adapter.setListItemIsDragging(false);
            return;
        }

        boolean isSubDevice = srcDevice.isSubDevice();

        if (isSubDevice) {
            // getChildCount() - 2 treats the last visible child as the footer. The cancel text is
            // shown while the finger is within the real rows, and the untie text once it leaves
            // them.
            if ((tempPosition != AdapterView.INVALID_POSITION)
                    && (y >= getChildAt(0).getTop())
                    && (y <= getChildAt(getChildCount() - 2).getBottom())
                    ) {
                dragSubSrcPrompt.setText(R.string.loosen_to_cancel);
            } else {
                dragSubSrcPrompt.setText(R.string.loosen_to_untie);
            }
        }

        // A positive height moves the hovered row down by 30 px, which scrolls the content toward
        // earlier rows. A negative height scrolls toward later rows.
        int scrollHeight = 0;
        // 判断滚动
        if (y < upScrollBounce) {
            scrollHeight = 30;
        } else if (y > downScrollBounce) {
            scrollHeight = -30;
        }

        if (scrollHeight != 0) {
            View dragPosi = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragPosi != null) {
                // Example: a hovered row whose top is 120 is placed at 150, so the list scrolls by
                // 30 px on this move.
                setSelectionFromTop(dragPosition, dragPosi.getTop() + scrollHeight);
                logshow("onDrag setSelectionFromTop");
            }
        }

        if (needDrawLine) {
            // Redraws only for main-device drags, because draw() paints the connector only then.
            invalidate();
        }
    }

    /**
     * 拖放
     */
    public void onDrop(int x, int y) {
        logshow("onDrop");
        // Clearing the flag before invalidate() removes the connector on the next draw.
        needDrawLine = false;
        invalidate();

        int tempPosition;

        DeviceAdapter adapter = (DeviceAdapter) getAdapter();

        // A count of 0 means there is no row to drop on, so the drag flag is reset and nothing
        // moves.
        if (adapter.getCount() == 0) {
            logshow("It seems device is empty now, give up drop!");
            adapter.setListItemIsDragging(false);
            return;
        }

        // 更新选中位置
        if ((tempPosition = pointToPosition(x, y)) != AdapterView.INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        // A drop above the first visible child targets position 0. A drop below the last real
        // visible row targets count - 2, the last real row.
        if (y < getChildAt(0).getTop()) {
            dragPosition = 0;
        } else if (y > getChildAt(getChildCount() - 2).getBottom()) {
            dragPosition = adapter.getCount() - 2;
        }

        Device srcDevice = (Device) adapter.getItem(dragSrcPosition);
        if (srcDevice == null) {
            adapter.setListItemIsDragging(false);
            return;
        }

        boolean isSubDevice = srcDevice.isSubDevice();

        if (isSubDevice) {
            dragSubSrcPrompt.setVisibility(View.GONE);
            // A sub-device dropped outside the rows is removed from the adapter, and its ip and
            // mac are passed to removeSubDevice. A drop inside restores its background.
            if ((tempPosition == AdapterView.INVALID_POSITION)
                    || (y < getChildAt(0).getTop())
                    || (y > getChildAt(getChildCount() - 2).getBottom())
                    ) {
                adapter.remove(srcDevice);
                adapter.removeSubDevice(srcDevice.getIp(), srcDevice.getMac());
                return;
            }

            dragSrcItemBg.setVisibility(View.VISIBLE);
        } else {

            // The drop counts only if the finger is over a row that is a real row other than the
            // source.
            boolean valid = (tempPosition != AdapterView.INVALID_POSITION)
                    && (dragPosition >= 0)
                    && (dragPosition < adapter.getCount() - 1)
                    && (dragPosition != dragSrcPosition);

            // On an invalid drop the row's white background and its visibility come back.
            if (!valid) {

                if (dragSrcItem != null) {
                    dragSrcItemBg.setBackgroundResource(R.drawable.round_item_write);
                    dragSrcItem.setVisibility(View.VISIBLE);
                }
                adapter.setListItemIsDragging(false);

                return;
            }

            Device dragToDevice = (Device) adapter.getItem(dragPosition);

            if (dragToDevice == null) {
                adapter.setListItemIsDragging(false);
                return;
            }

            // The "IM699" project is refused as a target as well as a source.
            if (dragToDevice.getProject().equals("IM699")) {
                adapter.showNotSupport();
                dragSrcItemBg.setBackgroundResource(R.drawable.round_item_write);
                dragSrcItem.setVisibility(View.VISIBLE);
                adapter.setListItemIsDragging(false);
                return;
            }

            if (isSubDevice) {
                adapter.setListItemIsDragging(false);
                return;
            }

            // The source row leaves the adapter, and pushMainDeviceJson receives the target's ip
            // and the source's mac.
            adapter.remove(srcDevice);
            adapter.pushMainDeviceJson(dragToDevice.getIp(), srcDevice.getMac());

            dragSrcItem.setVisibility(View.VISIBLE);
            dragSrcItem = null;
            logshow("onDrop end");
            return;
        }

        adapter.setListItemIsDragging(false);
    }

    /**
     * Because onTouchEvent consumes ACTION_UP, the normal ListView click never fires, so the
     * listener is called here with id 0. An OnItemClickListener must be set, and the footer row is
     * excluded.
     */
    private void onListItemClick(int x, int y) {
        int tempPosition;
        if (((tempPosition = pointToPosition(x, y)) != AdapterView.INVALID_POSITION)
                && (tempPosition >= 0)
                && (tempPosition < getAdapter().getCount() - 1)) {

            ViewGroup itemView = (ViewGroup) getChildAt(tempPosition - getFirstVisiblePosition());
            getOnItemClickListener().onItemClick(this, itemView, tempPosition, 0);
        }
    }

    /**
     * 绘制拖动连接线
     */
    @Override
    public void draw(Canvas canvas) {
        // The superclass draws first, so the connector appears on top of the rows.
        super.draw(canvas);

        if (!needDrawLine || pointToPosition(moveX, moveY) == AdapterView.INVALID_POSITION) {
            return;
        }

        // Same target rule as onDrop: a real row other than the source.
        boolean valid = (dragPosition >= 0)
                && (dragPosition < getAdapter().getCount() - 1)
                && (dragPosition != dragSrcPosition);

        if (!valid) {
            return;
        }

        DeviceAdapter adapter = (DeviceAdapter) getAdapter();
        Device dragToDevice = (Device) adapter.getItem(dragPosition);

        // Only a main-device row can be the target of the connector.
        if (dragToDevice == null || dragToDevice.isSubDevice()) {
            return;
        }

        ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

        int targetX = itemView.getLeft();
        int targetY = itemView.getTop() + itemView.getHeight() / 2;

        int dragX = targetX;
        // Top of the floating row in list coordinates, plus half the target row's height. Example:
        // moveY 400, dragPoint 50 and height 120 give 410.
        int dragY = moveY - dragPoint + itemView.getHeight() / 2;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6);
        Path path = new Path();

        // The path runs from the target's left edge at mid-height, over to x = 3, up or down to
        // the image's middle, then back to the same x.
        path.moveTo(targetX, targetY);
        path.lineTo(3, targetY);
        path.lineTo(3, dragY);
        path.lineTo(dragX, dragY);

        // Dashes of 10 px on and 10 px off, drawn with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        paint.setPathEffect(effects);

        canvas.drawPath(path, paint);
    }

    private void logshow(String log) {
        // Every trace is written at error level under the tag "DragListView".
        Log.e("DragListView", log);
    }
}
