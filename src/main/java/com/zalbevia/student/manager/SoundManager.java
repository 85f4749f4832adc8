/*
 * Plays the app's sound effects through a SoundPool and its looping background track through a
 * single MediaPlayer, shared as one process-wide instance. Construction creates the player for the
 * background resource, builds the pool and starts loading every effect; a load-complete callback
 * drops each successfully loaded effect from the pending map, so a later loadSound call retries
 * only the ones that failed. Callers pass the SoundConsts codes, which are mapped first to pool
 * sample ids and then, for looped effects, to the stream ids needed for stop, pause and resume.
 * After release every pool method returns at once and the next getInstance builds a fresh manager.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.zalbevia.student.R;

import java.util.HashMap;

public class SoundManager {
    private Context context;
    private static SoundManager instance;
    /**
     * Upper bound on effect streams the pool plays at the same time.
     */
    private final static int MAX_STREAMS = 20;
    private final static int SOUND_NUM = 15;
    private MediaPlayer mediaPlayer;
    /**
     * Maps each SoundConsts code to the sample id SoundPool.load returned for it.
     */
    private HashMap<Integer,Integer> soundId = new HashMap<>();
    /**
     * Effects still waiting for a successful load, keyed by code with the raw resource id as
     * value; it starts with every effect and shrinks as loads complete.
     */
    private HashMap<Integer,Integer> unloadMusic = new HashMap<>();
    /**
     * Keyed by sample id, not by code; holds the stream id of the latest looped play so it can be
     * stopped, paused or resumed later.
     */
    private HashMap<Integer, Integer> streamId = new HashMap<>();
    private SoundPool soundPool;

    public static class SoundConsts{
        public static final int AU_BACKGROUND = 1;//背景音
        public static final int AU_CLICK = 2;
        public static final int AU_COMBO = 3;//连击
        public static final int AU_CONGRATULATE = 4;
        public static final int AU_COUNT_DOWN = 5;
        public static final int AU_DISPLE = 6;
        public static final int AU_DISPLE_FAIL = 7;
        public static final int AU_FAIL = 8;//匹配失败
        public static final int AU_LAST_SOUND = 9;
        public static final int AU_MATCHING = 10;//匹配中
        public static final int AU_MATCH_SUCCESS = 11;//匹配成功
        public static final int AU_RIGHT = 12;
        public static final int AU_SELECT = 13;
        public static final int AU_VICTORY = 14;
        public static final int AU_WRONG = 15;
    }

    public SoundManager(Context context) {
        this.context = context;
        initSoundPool();
    }

    /**
     * The first caller's context is kept; later contexts are ignored until release clears the
     * instance.
     */
    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager(context);
                }
            }
        }
        return instance;
    }

    private void initSoundPool() {
        // The background track is held by a MediaPlayer rather than the pool, so AU_BACKGROUND is
        // never loaded into the pool and has no soundId entry.
        mediaPlayer = MediaPlayer.create(context, R.raw.au_background);
        soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
        initUnloadMusicMap();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleID, int status) {
                Log.d("test", "onLoadComplete: sampleID="+sampleID+"  status="+status);
                // Loading is asynchronous and status 0 means success; the sample id is mapped back
                // to its code so only failed effects stay pending.
                if (status == 0) {
                    unloadMusic.remove(fromValueGetMapKey(soundId,sampleID));
                }
            }
        });
        loadSound();
    }

    private void initUnloadMusicMap() {
        unloadMusic.put(SoundConsts.AU_CLICK,R.raw.au_click);
        unloadMusic.put(SoundConsts.AU_COMBO,R.raw.au_combo);
        unloadMusic.put(SoundConsts.AU_CONGRATULATE,R.raw.au_congratulations);
        unloadMusic.put(SoundConsts.AU_COUNT_DOWN,R.raw.au_countdown);
        unloadMusic.put(SoundConsts.AU_DISPLE,R.raw.au_disple);
        unloadMusic.put(SoundConsts.AU_DISPLE_FAIL,R.raw.au_displefail);
        unloadMusic.put(SoundConsts.AU_FAIL,R.raw.au_fail);
        unloadMusic.put(SoundConsts.AU_LAST_SOUND,R.raw.au_lastsound);
        unloadMusic.put(SoundConsts.AU_MATCHING,R.raw.au_matching);
        unloadMusic.put(SoundConsts.AU_MATCH_SUCCESS,R.raw.au_matchsuccess);
        unloadMusic.put(SoundConsts.AU_RIGHT,R.raw.au_right);
        unloadMusic.put(SoundConsts.AU_SELECT,R.raw.au_select);
        unloadMusic.put(SoundConsts.AU_VICTORY,R.raw.au_victory);
        unloadMusic.put(SoundConsts.AU_WRONG,R.raw.au_wrong);
    }

    public void  loadSound(){
        // Each pending effect gets a new sample id at priority 1, replacing any earlier id for
        // that code.
        if (!unloadMusic.isEmpty()) {
            for (Integer key : unloadMusic.keySet()) {
                soundId.put(key,soundPool.load(context,unloadMusic.get(key),1));
            }
        }
    }

    /**
     * Linear search for the key whose value equals value; returns 0 when none matches, and no
     * SoundConsts code is 0, so removing 0 leaves the pending map unchanged.
     */
    private int  fromValueGetMapKey(HashMap<Integer,Integer> hashMap, int value){
        for (Integer key : hashMap.keySet()) {
            if (hashMap.get(key) == value) {
                return key;
            }
        }
        return 0;
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
            }catch (Exception e){}
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing the singleton lets getInstance build a new manager with a new pool and player.
        instance = null;
    }

    public void playSound(int soundType, boolean isSequentiaList) {
        if (soundPool == null) {
            return;
        }
        // soundType must be a code loaded into the pool; unboxing a missing entry, such as
        // AU_BACKGROUND, throws NullPointerException.
        int soundNum = soundId.get(soundType);
        if (isSequentiaList) {
            stopSound(soundType);
            // Loop count -1 repeats until stopped; any earlier looped stream of the same effect is
            // stopped first so only one copy loops, and its new stream id is recorded.
            streamId.put(soundNum, soundPool.play(soundNum,1,1,1,-1,1));
        } else {
            // Loop count 0 plays once, and the stream id is not kept, so stop, pause and resume
            // have no effect on one-shot plays.
            soundPool.play(soundNum,1,1,1,0,1);
        }
    }

    public void playSound(int soundType) {
        playSound(soundType,false);
    }

    /**
     * Acts only on the stream recorded by a looped playSound; the same lookup is used by
     * pauseSound and resumeSound.
     */
    public void stopSound(int soundType) {
        if (soundPool == null) {
            return;
        }
        if (streamId.get(soundId.get(soundType)) != null) {
            soundPool.stop(streamId.get(soundId.get(soundType)));
        }
    }

    public void pauseSound(int soundType) {
        if (soundPool == null) {
            return;
        }
        if (streamId.get(soundId.get(soundType)) != null) {
            soundPool.pause(streamId.get(soundId.get(soundType)));
        }
    }

    public void resumeSound(int soundType) {
        if (soundPool == null) {
            return;
        }
        if (streamId.get(soundId.get(soundType)) != null) {
            soundPool.resume(streamId.get(soundId.get(soundType)));
        }
    }

    public void pauseAllSound() {
        if (soundPool == null) {
            return;
        }
        // autoPause pauses every active stream, and autoResume resumes only those it paused.
        soundPool.autoPause();
    }

    public void resumeAllSound() {
        if (soundPool == null) {
            return;
        }
        soundPool.autoResume();
    }

    public void playBackground() {
        if(mediaPlayer==null) return;
        try{
            // MediaPlayer.create returns an already prepared player, and stopping first moves it
            // to a state where prepareAsync is allowed, so calling this again restarts the track
            // from the beginning.
            mediaPlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            mediaPlayer.prepareAsync();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setLooping(true);
        // Playback begins only once asynchronous preparation finishes, looping at full volume on
        // both channels.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * Any exception, including an illegal player state or a NullPointerException after release, is
     * caught and printed; the stop and resume methods below do the same.
     */
    public void pauseBackground() {
        try{
            mediaPlayer.pause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopBackground() {
        try{
            mediaPlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resumeBackground() {
        try{
            mediaPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
