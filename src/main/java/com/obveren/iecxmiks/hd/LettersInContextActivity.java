/*
 * Runs a letter-spotting round. A word is laid out as one large tappable letter per view, and the
 * player must tap every copy of a target letter in it. showNextTask picks the letter and the word,
 * builds the letter views and counts the targets. onClick checks each tap, and the last correct
 * tap leads to finishAndShowNextTask, whose exit animation starts the next round when it ends.
 * mSleeping, set by sleep, blocks taps while feedback plays, and every fifth finished round adds a
 * sticker to a strip that is emptied once it holds eight.
 */
package com.obveren.iecxmiks.hd;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LettersInContextActivity extends BaseActivity implements OnClickListener {
    
    private static final int ANSWER_ANIMATION_DURATION = 100;
    /**
     * Sticker drawables, shuffled once in onCreate and then handed out in that order by
     * addSticker.
     */
    private List<Integer> mStickerResources = new ArrayList<Integer>(Arrays.asList(
			R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, 
			R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6, 
			R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9, 
			R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12, 
			R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15, 
			R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, 
			R.drawable.sticker_19, R.drawable.sticker_20));
    /**
     * Word pool. getWord matches a target letter anywhere in a word after lowering its case, so
     * one word can hold the letter more than once: "Zigzag" has two z's.
     */
    private static String[] WORDS = {
        "Ancient",
        "Ankle",
        "Ant",
        "Apple",
        "Apron",
        "Avid",
        "Baby",
        "Back",
        "Bag",
        "Ball",
        "Bat",
        "Bee",
        "Belt",
        "Bent",
        "Best",
        "Bold",
        "Boots",
        "Box",
        "Broken",
        "Cab",
        "Candle",
        "Cape",
        "Cat",
        "Celery",
        "Chair",
        "Cheeks",
        "Chimp",
        "Chubby",
        "Coffee",
        "Cold",
        "Costly",
        "Crazy",
        "Dad",
        "Decent",
        "Deer",
        "Dense",
        "Disc",
        "Dizzy",
        "Dog",
        "Door",
        "Drab",
        "Dress",
        "Duck",
        "Eager",
        "Ear",
        "Early",
        "Egg",
        "Engine",
        "Eye",
        "Eyes",
        "Face",
        "Fat",
        "Feet",
        "Fish",
        "Flashy",
        "Fly",
        "Fox",
        "Frog",
        "Game",
        "Giant",
        "Gift",
        "Girl",
        "Gloves",
        "Golf",
        "Good",
        "Goofy",
        "Goose",
        "Great",
        "Gums",
        "Hair",
        "Hand",
        "Hasty",
        "Hat",
        "Hawk",
        "Heavy",
        "Herb",
        "Hockey",
        "Hot",
        "Huge",
        "Ice",
        "Icy",
        "Insect",
        "Iris",
        "Ivy",
        "Jagged",
        "Jaguar",
        "Jam",
        "Jaw",
        "Jeans",
        "Jet",
        "Jolly",
        "Joy",
        "Judo",
        "Jug",
        "Jumbo",
        "Jumpy",
        "Junior",
        "Kids",
        "Kind",
        "Kite",
        "Knees",
        "Known",
        "Lame",
        "Leaf",
        "Left",
        "Leg",
        "Lively",
        "Long",
        "Lost",
        "Lovely",
        "Major",
        "Mango",
        "Meteor",
        "Modest",
        "Moon",
        "Mouth",
        "Mug",
        "Net",
        "Old",
        "Orange",
        "Oyster",
        "Pen",
        "Pie",
        "Plain",
        "Pretty",
        "Quilt",
        "Rabbit",
        "Red",
        "Ride",
        "Robe",
        "Robot",
        "Roof",
        "Sofa",
        "Star",
        "Sun",
        "Tap",
        "Tie",
        "Tiger",
        "Useful",
        "Vase",
        "Vest",
        "Vital",
        "Warm",
        "Wasp",
        "Watch",
        "Weird",
        "Worm",
        "Zany",
        "Zebra",
        "Zesty",
        "Zigzag",
        "Zip"
    };
    /**
     * Words not yet shown; getNextRandomWord moves each chosen word from here into mUsedWords.
     */
    private Set<String> mWords;
    /**
     * Words already shown, reused only when mWords has no word left with the target letter.
     */
    private Set<String> mUsedWords;
    private LinearLayout mContainer;
    private LinearLayout mStickerContainer;
    /**
     * True while feedback plays; onClick ignores taps until the delayed reset posted by sleep
     * runs.
     */
    private boolean mSleeping;
    private Handler mHandler;
    private String mLetter;
    /**
     * Target letters in the current word not yet tapped; the round ends when this reaches zero.
     */
    private int mLetterOccurrences;
    private SoundManager mSoundManager;
    /**
     * Rounds finished since the last sticker; reset to 0 when it reaches 5.
     */
    private int mTaskCounter;
	/**
	 * Position in mStickerResources of the next sticker to show.
	 */
	private int mStickerIndex;
	/**
	 * Set on the first successful resume, so later resumes do not build a new round over the one
	 * on screen.
	 */
	private boolean mDirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letters_in_context);
        setBackground(R.id.root, "blackboard");
        mContainer = (LinearLayout) findViewById(R.id.letters_container);
        mStickerContainer = (LinearLayout) findViewById(R.id.sticker_container);
        mHandler = new Handler();
        mWords = new HashSet<String>(Arrays.asList(WORDS));
        mUsedWords = new HashSet<String>();
        Collections.shuffle(mStickerResources);
        mSoundManager = SoundManager.getInstance(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (! SoundManager.getInstance(this).isInitialized()) {
        	finish();
        } else if (! mDirty) {
        	mDirty = true;
        	showNextTask();
        }
    }


    @Override
    public void onClick(View view) {
        // Taps during the 1 or 2 second feedback pause are dropped, not queued.
        if (mSleeping) {
            return;
        }
        
        TextView holder = (TextView) view;
        // Lowering with a fixed locale keeps the match against mLetter and the sound name "wrong_"
        // + value independent of the device language; showNextTask registers that sound under the
        // same lowered name.
        String value = holder.getText().toString().toLowerCase(Locale.US);
        if (! value.equals(mLetter)) {
            // Wrong tap: taps are blocked for 2000 ms, the letter shakes in red, its own name
            // plays, and the retry prompt for the target follows 2500 ms later.
            sleep(2000);
            animateWrongAnswer(holder);
            mSoundManager.play("wrong_" + value);
            play("try_again_" + mLetter, 2500);
        } else {
            // Right tap: input is locked for 1000 ms, and the letter stays green because its
            // colour is not reset during the round.
            sleep(1000);
            animateRightAnswer(holder);
            // A letter that is found stops listening, so a second tap on it does not count again.
            holder.setOnClickListener(null);
            // For target "z" in "Zigzag" the count starts at 2. The first hit drops it to 1 and
            // plays "more_1"; the second drops it to 0 and ends the round.
            mLetterOccurrences--; 
            if (mLetterOccurrences > 0) {
                mSoundManager.play("more_" + mLetterOccurrences);
            } else {
                mSoundManager.playCompliment();
                // The round is closed 1000 ms after the compliment starts, and
                // finishAndShowNextTask then detaches every letter's listener.
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                finishAndShowNextTask();
                            }
                        }, 1000);
            }
        }
    }
    
    /**
     * Shakes the letter: 50 ms up by 20 px, then 50 ms back down, both passed to
     * AnimationUtils.startAnimationChain. The text stays red afterwards.
     */
    private void animateWrongAnswer(TextView holder) {
        holder.setTextColor(Color.RED);
        
        int distance = -20;
        TranslateAnimation a1 = new TranslateAnimation(0f, 0f, 0f, distance);
        a1.setDuration(50);
        a1.setInterpolator(new DecelerateInterpolator(1));
        
        TranslateAnimation a2 = new TranslateAnimation(0f, 0f, distance, 0f);
        a2.setDuration(50);
        a2.setInterpolator(new AccelerateInterpolator(1));
        
        AnimationUtils.startAnimationChain(holder, a1, a2);
    }
    
    /**
     * Pulses the letter about its centre to 120% and back. One 150 ms pass plus one reversed
     * repeat makes 300 ms in all.
     */
    private void animateRightAnswer(TextView holder) {
        
        holder.setTextColor(Color.GREEN);
        ScaleAnimation a = new ScaleAnimation(1, 1.2f, 1, 1.2f, 
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        a.setInterpolator(new AccelerateInterpolator());
        a.setRepeatCount(1);
        a.setDuration(150);
        a.setRepeatMode(Animation.REVERSE);
        holder.startAnimation(a);
    }
    
    /**
     * Starts a round. It picks the letter and the word, rebuilds the row with one TextView per
     * character, counts how many characters match the target, and registers the sounds onClick may
     * need. The letters fall in from above one after another, 150 ms apart.
     */
    private void showNextTask() {
        mLetter = getRandomLetter();
        String word = getNextRandomWord(mLetter);
        // Reset before the loop, which recounts the matches ignoring case. With target "z",
        // "Zigzag" counts both the capital and the small z.
        mLetterOccurrences = 0;
        
        mContainer.removeAllViews();
        
        Typeface font = Typeface.createFromAsset(getAssets(), "GEOMETRI.ttf");
        
        int i = 0;
        // Text size in pixels is a quarter of the screen height; a screen 1080 px tall gives 270
        // px letters.
        int textSize = getDisplayMetrics().heightPixels / 4;
        for (int pos = 0; pos < word.length(); pos++) {
            String letter = String.valueOf(word.charAt(pos));
            
            if (letter.equalsIgnoreCase(mLetter)) {
                mLetterOccurrences++;
            }
            
            TextView holder = new TextView(this);
            holder.setTypeface(font);
            holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.setTextColor(Color.WHITE);
            
            holder.setPadding(5, 5, 5, 5);
            holder.setText(letter);
            // Every letter gets this activity as its listener, whether it matches or not; onClick
            // tells right from wrong by the text.
            holder.setOnClickListener(this);
            mContainer.addView(holder);
                
            // Staggered start: the letter at index 4 begins its fall after 600 ms.
            holder.startAnimation(createMoveInAnimation(i * 150));
            // Registers the sound played when this letter is tapped wrongly, named from its
            // lower-case form to match the name onClick builds.
            SoundManager.getInstance(this).addSound("wrong_" + letter.toLowerCase(Locale.US));
            i++;
        }
        
        // The prompt plays only while isActive() is true, but the letters and sounds are set up
        // either way.
        if (isActive()) {
            mSoundManager.play("find_" + mLetter);
        }
        
        SoundManager.getInstance(this).addSound("try_again_" + mLetter.toLowerCase(Locale.US));
    }
    
    /**
     * Prefers a word not yet shown and reuses a shown one only when no unused word holds the
     * letter. The chosen word ends up in mUsedWords and out of mWords, so fresh words are used up
     * before any repeat. Returns null if neither set has a word containing the letter.
     */
    private String getNextRandomWord(String letter) {
        String result = getWord(mWords, letter);
        if (result == null) {
            result = getWord(mUsedWords, letter);
        }
        
        if (result != null) {
            mUsedWords.add(result);
            mWords.remove(result);
        }
        
        return result;
    }
    
    /**
     * Shuffles a copy of the set and returns the first word whose lower-case form contains letter,
     * so each call picks a random match; returns null if there is none.
     */
    private String getWord(Set<String> words, String letter) {
        List<String> sample = new ArrayList<String>(words);
        Collections.shuffle(sample);
        for (String word : sample) {
            if (word.toLowerCase(Locale.US).contains(letter)) {
                return word;
            }
        }
        
        return null;
    }
    
    /**
     * Ends a round. It counts the round, drops every letter downward one by one and detaches their
     * listeners so no more taps count; the next round starts when the last letter's animation
     * ends.
     */
    private void finishAndShowNextTask() {
        mTaskCounter++;
        for (int pos = 0; pos < mContainer.getChildCount(); pos++) {
            View holder = mContainer.getChildAt(pos);
            // Each letter waits 1000 ms plus 150 ms per position. In a 3-letter word the last one
            // starts at 1300 ms and, lasting 500 ms, finishes at 1800 ms.
            holder.startAnimation(createMoveOutAnimation(pos * 150 + 1000));
            holder.setOnClickListener(null);
        }
        // The last child has the longest offset, so its animation ends after all the others.
        View last = mContainer.getChildAt(mContainer.getChildCount() - 1);
        
        // The listener is attached to the animation just started on that view, read back with
        // getAnimation.
        last.getAnimation().setAnimationListener(new AnimationListenerAdapter() {
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Every fifth round earns a sticker before the next round is built.
                if (mTaskCounter >= 5) {
                    mTaskCounter = 0;
                    addSticker();
                }
                showNextTask();
            }
        });
    }
    
    /**
     * Slides a view down by the container's height over 500 ms after the given delay. fillAfter
     * keeps it at the end position until the next round calls removeAllViews.
     */
    private Animation createMoveOutAnimation(int delay) {
        TranslateAnimation result = new TranslateAnimation(0f, 0f, 0f, mContainer.getHeight());
        result.setDuration(500);
        result.setFillAfter(true);
        result.setInterpolator(new AccelerateInterpolator());
        result.setStartOffset(delay);
        return result;
    }
    
    /**
     * Mirror of createMoveOutAnimation: the view starts one container height above its place and
     * falls into it.
     */
    private Animation createMoveInAnimation(int delay) {
        TranslateAnimation result = new TranslateAnimation(0f, 0f, -mContainer.getHeight(), 0f);
        result.setDuration(500);
        result.setFillAfter(true);
        result.setInterpolator(new AccelerateInterpolator());
        result.setStartOffset(delay);
        return result;
    }
    
    /**
     * Adds the next sticker to the strip as a square of screen width / 9.6 (200 px on a screen
     * 1920 px wide) with a 5 px margin, then rings a bell.
     */
    private void addSticker() {
        // When the strip already holds 8 stickers it is emptied first, so the ninth sticker starts
        // a new row of one.
        if (mStickerContainer.getChildCount() >= 8) {
            mStickerContainer.removeAllViews();
        }
        // Wraps back to the start once all 20 stickers in the shuffled order have been shown.
        if (mStickerIndex >= mStickerResources.size()) {
            mStickerIndex = 0;
        }
        ImageView image = new ImageView(this);
        int w = Math.round(getDisplayMetrics().widthPixels / 9.6f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
        lp.setMargins(5, 5, 5, 5);
        image.setLayoutParams(lp);
        image.setImageResource(mStickerResources.get(mStickerIndex));
        mStickerContainer.addView(image);
        mSoundManager.play("magic_bell");
        mStickerIndex++;
    }
    
    /**
     * Blocks onClick for ms milliseconds by setting mSleeping and posting its reset on the
     * handler.
     */
    private void sleep(long ms) {
        mSleeping = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSleeping = false;
            }
        }, ms);
    }
}
