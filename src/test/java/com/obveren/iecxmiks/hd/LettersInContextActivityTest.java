/*
 * Plays the find-the-letter game. A word is laid out as one TextView per letter, and a find_x
 * sound names the letter to tap. A right tap turns the letter green and says how many are left,
 * and the last right tap plays a compliment before a new word replaces the old one. A wrong tap
 * turns red, and right taps are ignored until the try_again hint has played. Every fifth solved
 * word adds a sticker.
 */
package com.obveren.iecxmiks.hd;

import static com.obveren.iecxmiks.hd.Games.idle;
import static com.obveren.iecxmiks.hd.Games.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LettersInContextActivityTest {

    private LettersInContextActivity mGame;
    private ViewGroup mWord;

    @Before
    public void startGame() {
        mGame = Games.startFromHome(R.id.letters_in_context, LettersInContextActivity.class).get();
        mWord = mGame.findViewById(R.id.letters_container);
    }

    /** The letter that the last "find_x" asked for. */
    private String askedLetter() {
        // Returns the first letter from a to z whose find sound is in the record, so the answer is
        // only right while the record holds a single ask. solveWord clears the record before the
        // next word is asked.
        for (char c = 'a'; c <= 'z'; c++) {
            if (played("find_" + c)) {
                return String.valueOf(c);
            }
        }
        throw new AssertionError("no letter was asked for");
    }

    private List<TextView> letters(String letter, boolean matching) {
        List<TextView> result = new ArrayList<TextView>();
        for (int i = 0; i < mWord.getChildCount(); i++) {
            TextView view = (TextView) mWord.getChildAt(i);
            // With matching true this keeps the copies of the letter, ignoring case; with false it
            // keeps every other letter.
            if (view.getText().toString().equalsIgnoreCase(letter) == matching) {
                result.add(view);
            }
        }
        return result;
    }

    /** Taps every copy of the asked letter and lets the word fall out and the next one fall in. */
    private void solveWord() {
        String letter = askedLetter();
        Games.sounds().clearPlayed();
        for (TextView right : letters(letter, true)) {
            right.performClick();
            // A second between taps lets each tap's sound be handled, and the five seconds after
            // the last tap let the solved word leave and the next one arrive.
            idle(1000);
        }
        idle(5000);
    }

    @Test
    public void aWordIsSolvedLetterByLetterAndTheNextOneComes() {
        String letter = askedLetter();
        List<TextView> right = letters(letter, true);
        assertFalse(right.isEmpty());
        Games.sounds().clearPlayed();

        for (int i = 0; i < right.size(); i++) {
            right.get(i).performClick();
            assertEquals(Color.GREEN, right.get(i).getCurrentTextColor());
            // left counts the copies still to find: with three copies, the first tap plays more_2,
            // the second more_1, and the last plays a compliment instead.
            int left = right.size() - i - 1;
            if (left > 0) {
                assertTrue(played("more_" + left));
            }
            idle(1000);
        }
        assertTrue(Games.complimentPlayed());

        TextView first = (TextView) mWord.getChildAt(0);
        idle(5000);
        // After five seconds the first child is a different view, so the word was laid out again.
        assertNotSame(first, mWord.getChildAt(0));
        assertNotNull(askedLetter());
    }

    @Test
    public void aFoundLetterCountsOnce() {
        // Solves words until one has at least two copies of the asked letter, giving up after 100
        // words.
        for (int i = 0; i < 100 && letters(askedLetter(), true).size() < 2; i++) {
            solveWord();
        }
        List<TextView> right = letters(askedLetter(), true);
        assertTrue(right.size() >= 2);
        Games.sounds().clearPlayed();

        right.get(0).performClick();
        idle(1000);
        // A second tap on the same copy must not count: with n copies, the compliment comes only
        // after the nth different copy is tapped.
        right.get(0).performClick();
        for (int i = 1; i < right.size() - 1; i++) {
            idle(1000);
            right.get(i).performClick();
        }
        assertFalse(Games.complimentPlayed());
        idle(1000);
        right.get(right.size() - 1).performClick();
        assertTrue(Games.complimentPlayed());
    }

    @Test
    public void aWrongLetterTurnsRedAndTapsWaitForTheHint() {
        String letter = askedLetter();
        TextView wrong = letters(letter, false).get(0);
        TextView right = letters(letter, true).get(0);

        wrong.performClick();
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertTrue(played("wrong_" + wrong.getText().toString().toLowerCase()));
        right.performClick();
        // While the hint is pending the right letter stays white; after 2.5 s try_again plays and
        // taps count again.
        assertEquals(Color.WHITE, right.getCurrentTextColor());

        idle(2500);
        assertTrue(played("try_again_" + letter));
        right.performClick();
        assertEquals(Color.GREEN, right.getCurrentTextColor());
    }

    @Test
    public void everyFifthWordAddsASticker() {
        ViewGroup stickers = mGame.findViewById(R.id.sticker_container);
        // As if nineteen stickers were earned: the twentieth comes next.
        ReflectionHelpers.setField(mGame, "mStickerIndex", 19);
        // The shuffled sticker list is read before play. Four words add nothing, and the fifth
        // adds entry 19 of that list with the magic bell.
        List<Integer> shuffled = ReflectionHelpers.getField(mGame, "mStickerResources");
        for (int i = 0; i < 4; i++) {
            solveWord();
        }
        assertEquals(0, stickers.getChildCount());

        solveWord();
        assertEquals(1, stickers.getChildCount());
        assertTrue(played("magic_bell"));
        ImageView sticker = (ImageView) stickers.getChildAt(0);
        assertEquals((int) shuffled.get(19), shadowOf(sticker.getDrawable()).getCreatedFromResId());
    }
}
