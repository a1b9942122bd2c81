/*
 * Loads up to 12 sounds into slots and plays them one at a time. load picks a backend by file
 * extension: a Nokia Sound for .ott tones, or a realized MMAPI Player for .wav, .amr and .mid,
 * recording which in kinds. playSlot stops the current slot before starting the new one, and
 * playing tracks that slot until stopSlot or updatePlaying clears it. The slot arrays are static
 * but allocated in the private constructor, so getInstance must run before load or stopSlot.
 */
package game;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{

    private SoundManager()
    {
        soundOn = true;
        players = new Player[12];
        sounds = new Sound[12];
        kinds = new int[12];
        count = -1;
    }

    public static SoundManager getInstance()
    {
        if(instance == null)
            return instance = new SoundManager();
        else
            return instance;
    }

    public final void play(int i)
    {
        playSlot(i, false, false);
    }

    private void playSlot(int i, boolean loop, boolean unlessBusy)
    {
        // -1 is what load returns on failure, so passing it straight through does nothing.
        if(i >= 12 || i == -1)
            return;
        if(!soundOn)
            return;
        if(unlessBusy)
        {
            updatePlaying();
            // With unlessBusy, a still-running sound in a higher slot is not interrupted; a sound
            // in a lower or equal slot is replaced.
            if(playing > i)
                return;
        }
        stopSlot(playing);
        switch(kinds[i])
        {
        case 1: // '\001'
            playing = i;
            // volume is a 0–100 level mapped onto the 0–255 gain range; the default 30 gives
            // 7650/100 = 76.
            sounds[i].setGain((volume * 255) / 100);
            // A loop count of 0 repeats indefinitely, and 1 plays once.
            sounds[i].play(loop ? 0 : 1);
            lastPlayTime = System.currentTimeMillis();
            break;

        case 2: // '\002'
            VolumeControl volumeControl = (VolumeControl)players[i].getControl("VolumeControl");
            if(volumeControl != null)
                volumeControl.setLevel(volume);
            // Retry starting the player up to five times
            boolean started = false;
            for(int attempts = 0; !started && attempts < 5;)
                try
                {
                    players[i].start();
                    playing = i;
                    started = true;
                    lastPlayTime = System.currentTimeMillis();
                }
                catch(MediaException e)
                {
                    e.printStackTrace();
                    attempts++;
                }
            break;
        }
    }

    public static void stopSlot(int i)
    {
        if(i >= 12 || i == -1)
            return;
        switch(kinds[i])
        {
        case 1: // '\001'
            sounds[i].stop();
            break;

        case 2: // '\002'
            // Retry stopping the player up to five times
            boolean stopped = false;
            for(int attempts = 0; !stopped && attempts < 5;)
                try
                {
                    players[i].stop();
                    stopped = true;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    attempts++;
                }
            break;
        }
        // playing is cleared whichever slot was stopped.
        playing = -1;
    }

    public static int load(String s)
    {
        byte data[];
        String extension;
        // The counter advances before any check, so a null path, an overflow or an unsupported
        // file still uses up a slot index.
        count++;
        if(s == null)
            return -1;
        if(count >= 12)
            return -1;
        extension = s.substring(s.lastIndexOf('.')).toLowerCase();
        if((extension.equals(".wav") || extension.equals(".amr") || extension.equals(".mid")) && (data = Assets.getInstance().readBytes(s)) != null)
            try
            {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                String contentType;
                if(extension.equals(".mid"))
                {
                    contentType = "audio/midi";
                } else
                {
                    // .wav and .amr map to audio/wav and audio/amr. If creating or realizing the
                    // player throws, control falls through to the .ott check, which fails for
                    // these extensions, so -1 is returned.
                    contentType = "audio/" + extension.substring(1);
                }
                Player player = Manager.createPlayer(in, contentType);
                player.realize();
                players[count] = player;
                kinds[count] = 2;
                return count;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        if(extension.equals(".ott"))
        {
            byte tone[] = Assets.getInstance().readBytes(s);
            if(tone != null)
            {
                Sound sound = new Sound(tone, Sound.FORMAT_TONE);
                sounds[count] = sound;
                kinds[count] = 1;
                return count;
            }
        }
        return -1;
    }

    // Clears the playing slot once its sound has finished
    private static int updatePlaying()
    {
        if(playing != -1)
            switch(kinds[playing])
            {
            case 1: // '\001'
                if(sounds[playing].getState() != Sound.SOUND_PLAYING)
                    playing = -1;
                break;

            case 2: // '\002'
                if(players[playing].getState() != Player.STARTED)
                    playing = -1;
                break;
            }
        return playing;
    }

    public final void stopAll()
    {
        for(int i = 0; i <= count; i++)
            stopSlot(i);
    }

    private static SoundManager instance;
    private boolean soundOn;
    public static int volume = 30;
    private static Player players[];
    private static Sound sounds[];
    /**
     * 1 marks a Nokia Sound slot, 2 an MMAPI Player slot, and 0 an empty slot that play and stop
     * ignore.
     */
    private static int kinds[];
    /**
     * Index of the last slot handed out by load. It starts at -1 so the first load uses slot 0,
     * and stopAll walks slots 0 through this value.
     */
    private static int count;
    private static int playing = -1;
    public static long lastPlayTime = -1L;

}
