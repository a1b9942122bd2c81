package game;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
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

    private void playSlot(int i, boolean flag, boolean flag1)
    {
        if(i >= 12 || i == -1)
            return;
        if(!soundOn)
            return;
        if(flag1)
        {
            updatePlaying();
            if(playing > i)
                return;
        }
        stopSlot(playing);
        switch(kinds[i])
        {
        case 1: // '\001'
            playing = i;
            sounds[i].setGain((volume * 255) / 100);
            sounds[i].play(flag ? 0 : 1);
            lastPlayTime = System.currentTimeMillis();
            break;

        case 2: // '\002'
            VolumeControl volumecontrol;
            if((volumecontrol = (VolumeControl)((Controllable)players[i]).getControl("VolumeControl")) != null)
                volumecontrol.setLevel(volume);
            // Retry starting the player up to five times
            boolean flag2 = false;
            for(int attempts = 0; !flag2 && attempts < 5;)
                try
                {
                    players[i].start();
                    playing = i;
                    flag2 = true;
                    lastPlayTime = System.currentTimeMillis();
                }
                catch(MediaException mediaexception1)
                {
                    mediaexception1.printStackTrace();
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
            boolean flag1 = false;
            for(int attempts = 0; !flag1 && attempts < 5;)
                try
                {
                    players[i].stop();
                    flag1 = true;
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                    attempts++;
                }
            break;
        }
        playing = -1;
    }

    public static int load(String s)
    {
        byte abyte0[];
        String s1;
        count++;
        if(s == null)
            return -1;
        if(count >= 12)
            return -1;
        s1 = s.substring(s.lastIndexOf('.')).toLowerCase();
        if((s1.equals(".wav") || s1.equals(".amr") || s1.equals(".mid")) && (abyte0 = Assets.getInstance().loadBytes(s)) != null)
            try
            {
                ByteArrayInputStream bytearrayinputstream3 = new ByteArrayInputStream(abyte0);
                String contentType;
                Player player;
                if(s1.equals(".mid"))
                {
                    contentType = "audio/midi";
                } else
                {
                    contentType = "audio/" + s1.substring(1);
                }
                (player = Manager.createPlayer(bytearrayinputstream3, contentType)).realize();
                players[count] = player;
                kinds[count] = 2;
                return count;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        if(s1.equals(".ott"))
        {
            byte abyte1[] = Assets.getInstance().loadBytes(s);
            if(abyte1 != null)
            {
                Sound sound = new Sound(abyte1, Sound.FORMAT_TONE);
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
    private static int kinds[];
    private static int count;
    private static int playing = -1;
    public static long lastPlayTime = -1L;

}
