/*
 * Converts the music stream volume between raw AudioManager steps and whole percentages, in both
 * directions. The stream's maximum is read once in the constructor and reused, while the current
 * level is read fresh on each call. The AudioManager itself is fetched lazily and then cached.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.media.AudioManager;

public class VolumeHelper
{
    private AudioManager mAudioManager;

    private Context context;

    private int maxStreamMusicVolume = 0;

    public VolumeHelper(Context context)
    {
        this.context = context;
        // Reading the maximum here also creates the cached AudioManager, which setMediaVolumeValue
        // uses directly without the lazy getter.
        maxStreamMusicVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int computePercent(int maxValue, int value)
    {
        // Integer division truncates. For example, a max of 15 and a value of 7 give 700 / 15 =
        // 46.
        return (value * 100) / maxValue;
    }

    private int calculatePercentage(float maxValue, float percent) throws Exception
    {
        if(percent > 100 || percent < 0) throw new Exception("Invalid percentage value");

        // This is float math rounded to the nearest step. For example, a max of 15 at 33 percent
        // gives 0.15 * 33 = 4.95, which rounds to 5. Both 0 and 100 are accepted.
        return Math.round((maxValue / 100) * percent);
    }

    private AudioManager getAudioManager()
    {
        if(mAudioManager == null)
        {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        return mAudioManager;
    }

    private int getCurrentMediaVolume()
    {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getMaxMediaVolume()
    {
        return maxStreamMusicVolume;
    }

    private void setMediaVolumeValue(int volume)
    {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    public int getCurrentMediaVolumePercent()
    {
        return computePercent(getMaxMediaVolume(),
                getCurrentMediaVolume());
    }

    public void setMediaVolumePercent(int percent) throws Exception
    {
        setMediaVolumeValue(calculatePercentage(getMaxMediaVolume(), percent));
    }
}
