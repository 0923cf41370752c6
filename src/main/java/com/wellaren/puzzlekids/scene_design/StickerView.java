/*
 * Shows a square sticker image with five handles from the custom_sticker layout inside a
 * RelativeLayout parent. Dragging the body moves it, the rotate handle turns it toward the
 * pointer, the scale handle resizes it in 1% steps, the flip handle mirrors the image, and delete
 * and drop report the sticker's child index to a StickerListener. All handlers share one
 * LayoutParams object: its margins hold the position and its width and height hold the current
 * size. A rotate drag sets scalePosDeg, which the scale handler reads to decide which drag
 * direction grows the sticker. Delete and drop clear the listener after one callback, so
 * setListener must be called again before any later event is reported.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.R;

/**
 * Every handler edits the shared layoutParams in place and then reapplies it with setLayoutParams,
 * which is what makes the parent lay the sticker out again.
 */
public class StickerView extends RelativeLayout {
    /**
     * Cleared after one onDeleted or onDropped, so later events, including flips, reach no one
     * until setListener is called again.
     */
    private StickerListener listener;
    Context context;
    public LayoutInflater inflater;
    ImageView stickerImage;
    ImageButton deleteButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageButton dropButton;
    ImageButton flipButton;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * touchOffsetX and touchOffsetY hold the pointer's offset from the margins during a body drag;
     * centerX and centerY hold the on-screen centre taken when a rotate drag starts.
     */
    int touchOffsetX, touchOffsetY, centerX, centerY;
    /**
     * Base side length in pixels; scale multiplies it, so every resize is computed from this value
     * and not from the previous size.
     */
    int size;
    int drawableId;
    RelativeLayout container;
    float deltaX;
    float deltaY;
    /**
     * Rotation in degrees passed to setRotation; after a rotate drag it lies in [-135, 225).
     */
    float currentAngle;
    /**
     * A rotate drag and the six-argument constructor set this to currentAngle + 45, and the
     * three-argument constructor sets it to 0; the scale handler picks its grow direction from it.
     */
    float scalePosDeg;
    /**
     * Parent as last looked up; each handler refreshes it before use, and scaleUp reads it without
     * looking it up itself.
     */
    RelativeLayout parentLayout;
    /**
     * Raw pointer position from the previous scale event; each move is compared against it and
     * then replaces it.
     */
    int lastTouchX;
    int lastTouchY;
    /**
     * Cumulative factor from 1% steps, starting at 1.
     */
    float scale;
    /**
     * Side length last written to layoutParams; the scale methods measure their margin shift from
     * it.
     */
    int currentSize;
    /**
     * Whether the image is mirrored; the flip handle toggles it and getFlipValue returns it.
     */
    boolean flipped;

    /**
     * Creates a new sticker: the given size is doubled to get the base side length, and only the
     * top margin is set, to half the given size. Example: size 100 gives a 200 px square at top
     * margin 50 and left margin 0, with scale 1 and no rotation. Because scaleUp needs both
     * margins above 0, a sticker made this way can only grow after it has been dragged right.
     */
    public StickerView(final Context context, final int size, final int drawableId){
        super(context);
        this.scale = 1;
        this.currentAngle = 0;
        this.scalePosDeg = 0;
        flipped = false;
        this.context = context;
        this.container = this;
        this.size = size * 2;
        this.currentSize = this.size;
        this.drawableId = drawableId;
        this.touchOffsetX = 0;
        this.touchOffsetY = 0;
        this.centerX = 0;
        this.centerY = 0;
        inflater = LayoutInflater.from(context);
        // Attaching to this view makes the handles and image its children, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.custom_sticker, this, true);
        deleteButton = findViewById(R.id.del);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.scale);
        dropButton = findViewById(R.id.drop);
        flipButton = findViewById(R.id.flip);
        layoutParams = new RelativeLayout.LayoutParams(this.size, this.size);
        layoutParams.topMargin = size/2;
        container.setLayoutParams(layoutParams);
        stickerImage = findViewById(R.id.sticker_image);
        stickerImage.setImageResource(drawableId);
        // drag to move inside the parent
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        container.performClick();

                        // Raw screen coordinates are used because the view itself moves during the
                        // drag; keeping this offset keeps the grab point under the finger.
                        touchOffsetX = (int)(event.getRawX() - layoutParams.leftMargin);
                        touchOffsetY = (int)(event.getRawY() - layoutParams.topMargin);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        Log.d("dsds", "moving");
                        int tempX = x - touchOffsetX, tempY = y - touchOffsetY;
                        // The cast requires the parent to be a RelativeLayout; any other parent
                        // type throws ClassCastException here.
                        parentLayout = (RelativeLayout)getParent();
                        // Each axis is clamped on its own, so a move that would cross an edge
                        // keeps that margin and still updates the other axis. Example: parent
                        // width 1000 and sticker width 200 accept left margins from 1 to 799.
                        if(tempX > 0 && tempX < parentLayout.getWidth() - container.getWidth()) {
                            layoutParams.leftMargin = x - touchOffsetX;
                        }
                        if(tempY > 0 && tempY < parentLayout.getHeight() - container.getHeight()) {
                            layoutParams.topMargin = y - touchOffsetY;
                        }

                        container.setLayoutParams(layoutParams);
                        break;
                }

                // Returning true on ACTION_DOWN is what makes Android deliver the following MOVE
                // events to this listener.
                return true;
            }
        });

        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        container.performClick();

                        // Starting point of the scale drag; each MOVE compares the pointer with
                        // the previous event, not with this first one.
                        lastTouchX = (int) event.getRawX();
                        lastTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each MOVE event applies at most one 1% step, however far the pointer
                        // moved, and the first band containing scalePosDeg decides the direction.
                        // In [-45, 45) moving right grows, in [135, 225) moving left grows, in
                        // [45, 135) moving down grows, and in [-90, -45) and [225, 270] moving up
                        // grows. The opposite move shrinks, in some bands only if the pointer also
                        // changed on the other axis, and no change on the deciding axis does
                        // nothing. Example: with scalePosDeg 0, moving from x 500 to 503 grows one
                        // step.
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // Must be set before the branches below, because scaleUp reads
                        // parentLayout for its bounds check.
                        parentLayout = (RelativeLayout)getParent();

                        // grow or shrink depending on drag direction relative to the rotated handle
                        if(scalePosDeg >= -45 && scalePosDeg < 45){
                            if(x > lastTouchX && y >= lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x > lastTouchX && y <= lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        } else if(scalePosDeg >= -90 && scalePosDeg < -45){
                            if(x >= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x <= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        } else if(scalePosDeg >= 225 && scalePosDeg <= 270){
                            if(x >= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x <= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }

                        } else if(scalePosDeg >= 135 && scalePosDeg < 225){
                            if(x < lastTouchX && y <= lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x < lastTouchX && y >= lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        } else if(scalePosDeg >= 45 && scalePosDeg < 135){
                            if(x <= lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x >= lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x >= lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x <= lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        }else if(scalePosDeg >= 0 && scalePosDeg <= 90){
                            if(x > lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        }else if(scalePosDeg > 90 && scalePosDeg <= 180){
                            if(x < lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        }
                        else if(scalePosDeg > 180 && scalePosDeg <= 270){
                            if(x < lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        }
                        else if(scalePosDeg > -90 && scalePosDeg <= 0){
                            if(x > lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        }

                        // The scale methods only edit layoutParams; this applies the new size and
                        // margins.
                        container.setLayoutParams(layoutParams);
                        lastTouchX = x;
                        lastTouchY = y;
                    default:
                        break;
                }
                return true;
            }
        });

        rotateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        container.performClick();

                        Log.d("dsds", "rotating");
                        // Centre is taken once at touch-down and kept for the whole rotate drag,
                        // from the margins and the current width and height, on screen like the
                        // pointer's raw position.
                        int[] origin = new int[2];
                        ((View) getParent()).getLocationOnScreen(origin);
                        // Width and height are the current scaled size. Rotation turns the view
                        // about its pivot, which is the centre by default, so this centre stays
                        // fixed while the sticker turns.
                        centerX = origin[0] + layoutParams.leftMargin + (layoutParams.width/2);
                        centerY = origin[1] + layoutParams.topMargin + (layoutParams.height/2);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // Get position and distance from center
                        deltaX = x - centerX;
                        // Screen y grows downward, so the angle measured from these deltas
                        // increases clockwise.
                        deltaY = y - centerY;

                        // Find current angle in 360deg
                        currentAngle = angleOf(deltaX, deltaY);

                        //hardcode rotating
                        currentAngle -= 135;
                        if(currentAngle >= 360){
                            currentAngle = currentAngle%360;
                        }

                        Log.d("dsds", "currentDegree: " + currentAngle);
                        Log.d("dsds", "scalePosDeg: " + scalePosDeg);
                        // currentAngle lies in [-135, 225) here, so scalePosDeg spans [-90, 270),
                        // the range the scale bands cover. Example: a pointer left of and below
                        // the centre, at 135 degrees, gives rotation 0 and scalePosDeg 45; a
                        // pointer straight above, at 270 degrees, gives rotation 135 and
                        // scalePosDeg 180.
                        scalePosDeg = currentAngle + 45;
                        parentLayout = (RelativeLayout)getParent();
                        // Rotation leaves the margins and size unchanged, so getPoints and getSize
                        // still describe the unrotated box.
                        container.setRotation(currentAngle);
                        container.setLayoutParams(layoutParams);
                        break;
                }
                return true;
            }
        });

        dropButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled, so one press reports at most one drop; the listener
                // is cleared after the first drop anyway.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("dsds", "worked");
                        onDropClicked();
                        break;
                }
                return true;
            }
        });

        flipButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The listener is notified before flipped changes, so a call to
                        // getFlipValue from inside onFlip returns the state before this flip.
                        notifyFlip();
                        if(flipped){
                            flipped = false;
                            // Only the image is mirrored through scaleX; the handles keep their
                            // orientation.
                            stickerImage.setScaleX(1);
                            container.performClick();
                            container.invalidate();
                        } else {
                            flipped = true;
                            stickerImage.setScaleX(-1);
                            container.performClick();
                            container.invalidate();
                        }
                        break;
                }
                return true;
            }
        });

        // Unlike the other handles this is a click, so it fires on release; a sticker with no
        // parent reports nothing.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentLayout = (RelativeLayout) getParent();
                if (parentLayout != null) {
                    notifyDeleted(parentLayout.indexOfChild(container));
                }

            }
        });
    }

    /**
     * Restores a sticker from stored values: size is used as given, not doubled, both margins come
     * from position, and the rotation and mirroring are applied at once. The values match what
     * getSize, getPoints, getCurrentAngle and getFlipValue return. scalePosDeg is set to angle +
     * 45, the same relation a rotate drag produces, so the scale handle's direction fits the
     * restored rotation. Scale restarts at 1 with the stored size as its base.
     */
    public StickerView(final Context context, final int size, final int drawableId, final Coordinate position, final float angle, final boolean flipped){
        super(context);
        this.scale = 1;
        this.context = context;
        this.container = this;
        this.size = size;
        currentSize = size;
        this.drawableId = drawableId;
        this.flipped = flipped;
        currentAngle = angle;
        scalePosDeg = angle + 45;
        this.touchOffsetX = 0;
        this.touchOffsetY = 0;
        this.centerX = 0;
        this.centerY = 0;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_sticker, this, true);
        deleteButton = findViewById(R.id.del);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.scale);
        dropButton = findViewById(R.id.drop);
        flipButton = findViewById(R.id.flip);
        layoutParams = new RelativeLayout.LayoutParams(this.size, this.size);
        layoutParams.leftMargin = position.x;
        layoutParams.topMargin = position.y;
        container.setRotation(currentAngle);
        container.setLayoutParams(layoutParams);
        stickerImage = findViewById(R.id.sticker_image);
        stickerImage.setImageResource(drawableId);
        if(this.flipped){
            stickerImage.setScaleX(-1);
            container.invalidate();
        } else {
            stickerImage.setScaleX(1);
            container.invalidate();
        }
        // The handlers below behave like the first constructor's and share the same fields.
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        container.performClick();

                        touchOffsetX = (int)(event.getRawX() - layoutParams.leftMargin);
                        touchOffsetY = (int)(event.getRawY() - layoutParams.topMargin);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        Log.d("dsds", "moving");
                        int tempX = x - touchOffsetX, tempY = y - touchOffsetY;
                        parentLayout = (RelativeLayout)getParent();
                        if(tempX > 0 && tempX < parentLayout.getWidth() - container.getWidth()) {
                            layoutParams.leftMargin = x - touchOffsetX;
                        }
                        if(tempY > 0 && tempY < parentLayout.getHeight() - container.getHeight()) {
                            layoutParams.topMargin = y - touchOffsetY;
                        }

                        container.setLayoutParams(layoutParams);
                        break;
                }

                return true;
            }
        });

        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        container.performClick();

                        lastTouchX = (int) event.getRawX();
                        lastTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        parentLayout = (RelativeLayout)getParent();

                        // grow or shrink depending on drag direction relative to the rotated handle
                        if(scalePosDeg >= -45 && scalePosDeg < 45){
                            if(x > lastTouchX && y >= lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x > lastTouchX && y <= lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        } else if(scalePosDeg >= -90 && scalePosDeg < -45){
                            if(x >= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x <= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        } else if(scalePosDeg >= 225 && scalePosDeg <= 270){
                            if(x >= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x <= lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }

                        } else if(scalePosDeg >= 135 && scalePosDeg < 225){
                            if(x < lastTouchX && y <= lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x < lastTouchX && y >= lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        } else if(scalePosDeg >= 45 && scalePosDeg < 135){
                            if(x <= lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x >= lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x >= lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x <= lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        }else if(scalePosDeg >= 0 && scalePosDeg <= 90){
                            if(x > lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        }else if(scalePosDeg > 90 && scalePosDeg <= 180){
                            if(x < lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleDown();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleDown();
                            }
                        }
                        else if(scalePosDeg > 180 && scalePosDeg <= 270){
                            if(x < lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x > lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        }
                        else if(scalePosDeg > -90 && scalePosDeg <= 0){
                            if(x > lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x > lastTouchX && y > lastTouchY){
                                scaleDown();
                            }else if(x < lastTouchX && y < lastTouchY){
                                scaleUp();
                            }else if(x < lastTouchX && y > lastTouchY){
                                scaleDown();
                            }
                        }

                        container.setLayoutParams(layoutParams);
                        lastTouchX = x;
                        lastTouchY = y;
                    default:
                        break;
                }
                return true;
            }
        });

        rotateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        container.performClick();

                        Log.d("dsds", "rotating");
                        int[] origin = new int[2];
                        ((View) getParent()).getLocationOnScreen(origin);
                        centerX = origin[0] + layoutParams.leftMargin + (layoutParams.width/2);
                        centerY = origin[1] + layoutParams.topMargin + (layoutParams.height/2);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // Get position and distance from center
                        deltaX = x - centerX;
                        deltaY = y - centerY;

                        // Find current angle in 360deg
                        currentAngle = angleOf(deltaX, deltaY);

                        //hardcode rotating
                        currentAngle -= 135;
                        if(currentAngle >= 360){
                            currentAngle = currentAngle%360;
                        }

                        Log.d("dsds", "currentDegree: " + currentAngle);
                        scalePosDeg = currentAngle + 45;
                        parentLayout = (RelativeLayout)getParent();
                        container.setRotation(currentAngle);
                        container.setLayoutParams(layoutParams);
                        break;
                }
                return true;
            }
        });

        dropButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("dsds", "worked");
                        onDropClicked();
                        break;
                }
                return true;
            }
        });

        flipButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        notifyFlip();
                        // StickerView.this is needed because the final constructor argument
                        // flipped shadows the field here; a bare name would read the argument,
                        // which is fixed at its initial value.
                        if(StickerView.this.flipped){
                            StickerView.this.flipped = false;
                            stickerImage.setScaleX(1);
                            container.performClick();
                            container.invalidate();
                        } else {
                            StickerView.this.flipped = true;
                            stickerImage.setScaleX(-1);
                            container.performClick();
                            container.invalidate();
                        }
                        break;
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentLayout = (RelativeLayout) getParent();
                // Reports the sticker's child index in the parent through onDeleted.
                notifyDeleted(parentLayout.indexOfChild(container));

            }
        });
    }


    /**
     * Example: adjacent 0 and opposite -10, a point straight above on screen, gives atan2 -90
     * degrees, which becomes 270.
     */
    public float angleOf(float adjacent, float opposite) {
        // angle of the vector in degrees, normalized to [0, 360)
        float degree = (float) Math.toDegrees(Math.atan2(opposite, adjacent));

        return degree < 0 ? degree + 360 : degree;
    }

    /**
     * Reports the sticker's current child index in its parent; a sticker with no parent reports
     * nothing and leaves the listener in place.
     */
    public void onDropClicked(){
        container.invalidate();
        container.performClick();
        parentLayout = (RelativeLayout)getParent();
        if (parentLayout != null) {
            notifyDropped(parentLayout.indexOfChild(container));
        }

    }


    /**
     * One-shot. The listener is dropped after a single onDeleted call.
     */
    public void notifyDeleted(int childIndex) {
        if (listener != null) {
            listener.onDeleted(childIndex);
            listener = null;
        }
    }

    /**
     * Replacing the listener is the only way to receive callbacks again after a delete or drop has
     * cleared it; passing null silences all callbacks.
     */
    public void setListener(StickerListener arg){
        listener = arg;
    }

    /**
     * childIndex is the sticker's position among its parent's children at the moment of the event.
     */
    public interface StickerListener {
        void onDeleted(int childIndex);
        void onFlip();
        void onDropped(int childIndex);
    }

    /**
     * Does not clear the listener, so flips can be reported any number of times until a delete or
     * drop.
     */
    public void notifyFlip() {
        if (listener != null) {
            listener.onFlip();
        }
    }

    public void notifyDropped(int childIndex){
        if (listener != null) {
            listener.onDropped(childIndex);
            // One-shot like notifyDeleted. After a drop, this sticker sends no further callbacks.
            listener = null;
        }
    }

    /**
     * Grows the sticker by one 1% step about its centre. The step is taken only if the new size
     * still fits within the parent to the right and below the current margins, and both margins
     * are above 0; otherwise nothing changes, including scale. Example: size 300, scale 1 and
     * currentSize 300 give tempSize 303 and diff 1, so the square becomes 303 px and both margins
     * drop by 1.
     */
    public void scaleUp(){
        float temp = this.scale * 1.01f;
        int tempSize = (int) (size * temp);
        if(layoutParams.topMargin + tempSize <= parentLayout.getHeight() && layoutParams.leftMargin + tempSize <= parentLayout.getWidth() &&
                layoutParams.topMargin + 0 > 0 && layoutParams.leftMargin + 0 > 0){
            // Integer division truncates, so an odd change in size shifts the margins by the lower
            // half; a change of 3 moves them by 1.
            int diff = (tempSize - currentSize)/2;
            layoutParams.width = tempSize;
            layoutParams.height = tempSize;
            layoutParams.topMargin -= diff;
            layoutParams.leftMargin -= diff;
            currentSize = tempSize;
            // Scale changes only when the step is applied, which keeps scale and currentSize in
            // step.
            scale *= 1.01f;
        }
    }

    /**
     * Shrinks the sticker by one step, dividing scale by 1.01. There is no parent or margin check;
     * the only limit is the floor below. Example: size 200, scale 1 and currentSize 200 give 198
     * px (200 / 1.01 is about 198.02, truncated) and diff -1, so both margins grow by 1 to keep
     * the centre.
     */
    public void scaleDown(){
        float temp = this.scale / 1.01f;
        // Lower limit: the new pixel size must stay at or above GameConfig.minStickerSize.
        if((int)(this.size * temp) >= GameConfig.minStickerSize){
            this.scale = temp;
            int tempSize = (int) (size * scale);
            int diff = (tempSize - currentSize)/2;
            layoutParams.width = tempSize;
            layoutParams.height = tempSize;
            layoutParams.topMargin -= diff;
            layoutParams.leftMargin -= diff;
            currentSize = tempSize;
        }
    }

    /**
     * Returns the source image's bitmap without the view's rotation, scaling or mirroring. The
     * cast requires the image drawable to be a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    public Bitmap getBitmap(){
        stickerImage.invalidate();
        return ((BitmapDrawable) stickerImage.getDrawable()).getBitmap();
    }

    /**
     * After a rotate drag this lies in [-135, 225); otherwise it is the constructor's angle, or 0
     * for a new sticker.
     */
    public float getCurrentAngle(){
        return currentAngle;
    }

    public int getDrawableId(){
        return drawableId;
    }

    public boolean getFlipValue(){
        return flipped;
    }

    /**
     * Margins relative to the parent's top-left corner, describing the unrotated layout box.
     */
    public Coordinate getPoints(){
        return new Coordinate(layoutParams.leftMargin, layoutParams.topMargin);
    }

    /**
     * Current side length in pixels; width and height are always set together, so the box stays
     * square.
     */
    public int getSize(){
        return layoutParams.width;
    }
}
