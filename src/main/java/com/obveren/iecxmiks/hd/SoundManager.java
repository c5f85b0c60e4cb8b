/*
 * Keeps one process-wide SoundPool of named sounds. Each load method first resets the pool: it
 * releases the old pool, clears the name map and preloads a random compliment. It then loads that
 * screen's raw resources, whose names must match fields of R.raw. play looks a name up and starts
 * it. playCompliment plays the preloaded compliment and picks the next one, so a compliment is
 * already loading before it is needed.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.obveren.iecxmiks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SoundManager {
    private static final int COMPLIMENTS_COUNT = 28;
    private static final Random RANDOM = new Random();
    private static SoundManager sInstance;
    
    private SoundPool mSoundPool;
    private HashMap<String, Integer> mSoundPoolMap = new HashMap<String, Integer>();
    private Context mContext;
    /**
     * Only the most recent stream is kept, so autoPause pauses that one stream alone.
     */
    private int mStreamId;
    private String mNextCompliment;
    private boolean mInitialized;

    private SoundManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is stored and used for every later load; contexts passed
     * afterwards are ignored.
     */
    public static SoundManager getInstance(Context context) {
        if (sInstance == null) {
        	sInstance = new SoundManager(context);
        }

        return sInstance;
    }

    /**
     * Set by the first reset and never cleared, so it stays true for the rest of the process once
     * any load method has run.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    void loadSoundsForLearningLetter() {
        reset();

        for (String letter : getLetters()) {
    		addSound(letter);
    		addSound("little_" + letter);
    	}
    }

    void loadSoundsForShapes() {
        reset();

        addSound("click1");
        addSound("build_letters");

        for (String letter : getLetters()) {
    		addSound(letter);
    	}
    }

    void loadSoundsForFishing() {
        reset();

        addSound("splash");
        addSound("magic_bell");
        addSound("cat_1");
        addSound("cat_2");
        addSound("cat_3");
        addSound("cat_4");
        
        for (String letter : getLetters()) {
            addSound(letter);
            addSound("catch_" + letter);
        }
        
        addMoreSounds();
    }

    void loadSoundsForLettersInContext() {
        reset();
        
        addSound("magic_bell");

        for (String letter : getLetters()) {
            addSound("find_" + letter);
        }
        
        addMoreSounds();
    }

    public void play(String key) {
        // Names not loaded since the last reset are logged and skipped instead of throwing.
        if (mSoundPoolMap.containsKey(key)) {
            // Near-full volume on both channels, priority 1, no loop, normal rate.
            mStreamId = mSoundPool.play(mSoundPoolMap.get(key), 0.99f, 0.99f, 1, 0, 1.0f);
        } else {
            Log.d("SoundManager", "++++++++++++ Cannot find " + key);
        }
    }
    
    public void playCompliment() {
        // Before any load method has run, mNextCompliment is null, and play then only logs.
        play(mNextCompliment);
        loadRandomCompliment();
    }

    public void addSound(String key) {
    	try {
    		if (!mSoundPoolMap.containsKey(key)) {
    			// Resolves the name through reflection on R.raw; an unknown name throws
    			// NoSuchFieldException, which is rethrown as a RuntimeException. Names already
    			// loaded are skipped, so loading the same name twice is harmless.
    			addSound(key, R.raw.class.getField(key).getInt(null));
    		}
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    }

    public void autoPause() {
        if (mSoundPool != null) {
            mSoundPool.pause(mStreamId);
        }
    }

    private void addSound(String key, int soundId) {
        // SoundPool.load returns a sample id at once while decoding continues in the background.
        mSoundPoolMap.put(key, mSoundPool.load(mContext, soundId, 1));
    }

    private List<String> getLetters() {
        List<String> result = new ArrayList<String>();

        Collections.addAll(result, BaseActivity.A_H);
        Collections.addAll(result, BaseActivity.I_Q);
        Collections.addAll(result, BaseActivity.R_Z);

        return result;
    }
    
    private void addMoreSounds() {
        addSound("more_1");
        addSound("more_2");
        addSound("more_3");
        addSound("more_4");
    }
    
    private void reset() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }

        // Up to 4 streams play at once, on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap.clear();
        gc();

        // Runs after the map is cleared, so the fresh pool always holds a compliment.
        loadRandomCompliment();
        
        mInitialized = true;
    }

    private void gc() {
        System.gc();
        System.gc();
        System.gc();
    }
    
    private void loadRandomCompliment() {
        // nextInt(28) gives 0 to 27, so the name runs from "correct1" to "correct28".
        mNextCompliment = "correct" + (RANDOM.nextInt(COMPLIMENTS_COUNT) + 1);
        
        addSound(mNextCompliment);
    }
}
