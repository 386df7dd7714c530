/*
 * Drives a light board over a serial port by writing text commands such as colour modes, flash and
 * close. It remembers the last commands in shared preferences so the lights can be restored later.
 * A single shared instance holds the open port and the Context, and openDevice must run first,
 * because each mode method does nothing while the port field is null. Every mode command goes
 * through sendCommand, which writes it and merges it into the stored string; resumeStausIfNeed
 * reads that string back, reopens the saved device and rate, and replays it. Status and help
 * queries write a request, wait half a second and pass any waiting bytes to a LightState callback.
 */
package com.ys.serialport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import unnamed.StringFormat;
import unnamed.StringJoin;

public class LightController {
    private static final String TAG = "LightController";

    /**
     * Command prefixes; KEEP and LIVE carry a colour after the colon, and saveCommand matches
     * stored entries by the three KEEP prefixes.
     */
    private static final String MODE_KEEP_RED = "KEEP:RED";
    private static final String MODE_KEEP_GREEN = "KEEP:GREEN";
    private static final String MODE_KEEP_BLUE = "KEEP:BLUE";
    private static final String MODE_LIVE_RED = "LIVE:RED";
    private static final String MODE_LIVE_GREEN = "LIVE:GREEN";
    private static final String MODE_LIVE_BLUE = "LIVE:BLUE";
    private static final String MODE_FLASH = "FLASH";
    private static final String MODE_CLOSE = "CLOSE";
    private static final String MODE_RECOVER = "RECOVER";
    /**
     * VIEW and HELP are public because they are also the mode label handed back to
     * LightState.onLightResult.
     */
    public static final String STATE_VIEW = "VIEW";
    public static final String STATE_HELP = "HELP";
    private static final String MODE_CRAZY = "CRAZY";

    private SerialPort mSerialPort;
    private Context mContext;

    /**
     * Preference file and key for the merged command string; the device path and rate sit beside
     * it under "_dev" and "_rate".
     */
    private static final String _SP = "light_S";
    private static final String _COMMAND = "_command";

    /**
     * Last opened device path and baud rate, written to preferences with every saved command so
     * resumeStausIfNeed can reopen the same port.
     */
    private String dev;
    private int rate;

    private static LightController instance;

    /**
     * Lazily creates the one shared controller; the class lock makes two racing first callers end
     * up with the same object.
     */
    public static LightController getInstance() {
        if (instance == null) {
            synchronized (LightController.class) {
                if (instance == null) {
                    instance = new LightController();
                }
            }
        }
        return instance;
    }

    /**
     * 打开灯光串口。
     */
    public void openDevice(final Context context, String dev, int rate) {
        // The Context is kept for saveCommand; sendCommand writes nothing while it is null.
        this.mContext = context;
        // An already open port is released first, so only one port is held and calling again with
        // the same path reopens it.
        if (mSerialPort != null) {
            close();
        }
        this.dev = dev;
        this.rate = rate;
        // Open failures reported by the SerialPort constructor show up as a toast; replies
        // arriving through onResult are dropped.
        mSerialPort = new SerialPort(dev, rate, new SerialPort.SerialCallback() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onErr(String status) {
                Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void close() {
        if (mSerialPort != null) {
            mSerialPort.release();
        }
        // Cleared even when already null, so later mode calls and queries become no-ops until
        // openDevice runs again.
        mSerialPort = null;

    }

    /**
     * 恢复灯光状态
     */
    public void resume() {
        if (mSerialPort != null) {
            // RECOVER goes through sendCommand like any mode, so it overwrites the stored command
            // string and is what a later resume replays.
            sendCommand(MODE_RECOVER);
        }

    }

    /**
     * 保持模式
     * 一行仅一种灯
     *
     * @param led   灯颜色
     */
    public void keepMode(Led led, int rate0, int rate1) {
        // The two rates and the colour prefix go to StringFormat to build the command; Led.NULL
        // matches no branch, so nothing is sent.
        if (mSerialPort != null) {
            if (led == Led.RED) {
                sendCommand(StringFormat.format(rate0, rate1, MODE_KEEP_RED + ":", ":"));
            } else if (led == Led.GREEN) {
                sendCommand(StringFormat.format(rate0, rate1, MODE_KEEP_GREEN + ":", ":"));
            } else if (led == Led.BLUE) {
                sendCommand(StringFormat.format(rate0, rate1, MODE_KEEP_BLUE + ":", ":"));
            }


        }
    }

    /**
     * 闪烁模式
     */
    public void flashMode(int num) {
        // Counts below 1 are ignored; the value sent is a tenth of num, e.g. num 10 sends
        // "FLASH:1.0".
        if (num < 1) {
            return;
        }
        if (mSerialPort != null) {
            sendCommand(MODE_FLASH + ":" + (0.1f * num));
        }

    }

    /**
     * 飞奔模式
     */
    public void crazyMode(int rate) {
        if (mSerialPort != null) {
            // Unlike flashMode and liveMode, rate is sent without any range check.
            sendCommand(StringJoin.prefix(rate, MODE_CRAZY + ":"));
        }
    }

    /**
     * 呼吸：渐智模式
     *
     * @param led     灯颜色
     * @param ladders 阶梯
     */
    public void liveMode(Led led, int ladders) {
        // Fewer than two ladders is rejected before the port is even checked; Led.NULL sends
        // nothing.
        if (ladders < 2) {
            return;
        }
        if (mSerialPort != null) {
            if (led == Led.RED) {
                sendCommand(StringJoin.prefix(ladders, MODE_LIVE_RED + ":"));
            } else if (led == Led.GREEN) {
                sendCommand(StringJoin.prefix(ladders, MODE_LIVE_GREEN + ":"));
            } else if (led == Led.BLUE) {
                sendCommand(StringJoin.prefix(ladders, MODE_LIVE_BLUE + ":"));
            }
        }
    }

    public void close(List<Led> list) {
        // An empty list sends nothing; e.g. [RED, BLUE] builds "CLOSE:RED,BLUE".
        if (mSerialPort != null && list.size() > 0) {
            StringBuffer sb = new StringBuffer(MODE_CLOSE + ":");
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) == Led.RED) {
                    sb.append("RED");
                } else if (list.get(j) == Led.GREEN) {
                    sb.append("GREEN");
                } else if (list.get(j) == Led.BLUE) {
                    sb.append("BLUE");
                }
                if (j < list.size() - 1) {
                    sb.append(",");
                }
            }
            // A CLOSE command contains no KEEP, so saving it replaces whatever command string was
            // stored.
            sendCommand(sb.toString());
        }

    }

    public void getStatus(final LightState lightState) {
        if (mSerialPort != null) {
            // Runs as a Runnable handed to the ThreadManager pool, so the half-second sleep does
            // not block the caller and onLightResult is called from that task.
            ThreadManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The field is copied to a local and read again after the sleep because close
                    // may null it meanwhile; a closed port skips the read.
                    SerialPort port = mSerialPort;
                    if (port == null) {
                        return;
                    }
                    // Written directly rather than through sendCommand, so queries are never
                    // stored for resume.
                    port.write(STATE_VIEW);
                    // Fixed wait for the board to answer; read takes only bytes already available
                    // then, and a null read means no callback.
                    SystemClock.sleep(500);
                    port = mSerialPort;
                    if (port != null) {
                        byte[] read = port.read();
                        if (lightState != null && read != null) {
                            lightState.onLightResult(STATE_VIEW, new String(read));
                        }
                    }
                }
            });

        }

    }

    public void getHelp(final LightState lightState) {
        if (mSerialPort != null) {
            ThreadManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    SerialPort port = mSerialPort;
                    if (port == null) {
                        return;
                    }
                    // Same write, wait and read sequence as getStatus, labelled HELP in the
                    // callback.
                    port.write(STATE_HELP);
                    SystemClock.sleep(500);
                    port = mSerialPort;
                    if (port != null) {
                        byte[] read = port.read();
                        if (lightState != null && read != null) {
                            lightState.onLightResult(STATE_HELP, new String(read));
                        }
                    }
                }
            });

        }
    }

    public interface LightState {
        void onLightResult(String mode, String result);
    }

    private void saveCommand(String command) {
        SharedPreferences prefers = mContext.getSharedPreferences(_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefers.edit();
        edit.putString("_dev", dev);
        edit.putInt("_rate", rate);

        String c = prefers.getString(_COMMAND, null);
        // Merging happens only when both the stored and the new string contain KEEP; otherwise the
        // new command overwrites, so any other mode clears the stored KEEP list.
        if (!TextUtils.isEmpty(c) && c.contains("KEEP") && command.contains("KEEP")) {
            String[] split = c.split(";");
            boolean red = false, green = false, blue = false;
            for (int i = 0; i < split.length; i++) {
                // Each stored entry of the same colour is swapped for the new command, e.g. stored
                // entries R1;B1 plus a new red KEEP command R2 become R2;B1.
                if (split[i].contains(MODE_KEEP_RED) && command.contains(MODE_KEEP_RED)) {
                    split[i] = command;
                    red = true;
                } else if (split[i].contains(MODE_KEEP_GREEN) && command.contains(MODE_KEEP_GREEN)) {
                    split[i] = command;
                    green = true;
                } else if (split[i].contains(MODE_KEEP_BLUE) && command.contains(MODE_KEEP_BLUE)) {
                    split[i] = command;
                    blue = true;
                }
            }
            if (red || green || blue) {
                // Rejoined with ";" in the original order, so a replaced entry keeps its position.
                String res = split[0];
                for (int i = 1; i < split.length; i++) {
                    res += (";" + split[i]);
                }
                command = res;

            } else {
                // No entry of this colour was stored, so the old string, ";" and the new command
                // are passed to StringJoin.join.
                command = StringJoin.join(c, ";", command);
            }
        }
        edit.putString(_COMMAND, command);
        // commit writes synchronously, so the state is stored before sendCommand returns.
        edit.commit();
    }

    private void sendCommand(String command) {
        SerialPort port = mSerialPort;
        // The save runs even when write returns false, since its result is not checked.
        if (port != null && mContext != null) {
            // 缓存灯状态，供 resumeStausIfNeed 恢复。
            port.write(command);
            saveCommand(command);
        }

    }

    /**
     * 恢复退出前的状态。
     */
    public void resumeStausIfNeed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(_SP, Context.MODE_PRIVATE);
        String command = preferences.getString(_COMMAND, null);
        String savedDev = preferences.getString("_dev", null);
        int rate = preferences.getInt("_rate", -1);
        Log.i(TAG, "resumeStausIfNeed command:" + command + " dev:" + savedDev +
                " rate:" + rate);
        // Any missing value, or a rate left at the -1 default, means nothing is opened or sent.
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(savedDev) || rate <= 0) {
            return;
        }
        // Each replayed command passes through sendCommand and saveCommand again, so the stored
        // string is written back as it was.
        openDevice(context, savedDev, rate);
        // KEEP lists hold one ";"-separated entry per colour and are replayed one at a time with
        // 50 ms between writes; any other stored command is sent as a single string.
        if (command.contains("KEEP")) {
            String[] split = command.split(";");
            for (int i = 0; i < split.length; i++) {
                sendCommand(split[i]);
                SystemClock.sleep(50);
            }
        } else {
            sendCommand(command);
        }


    }

    /**
     * NULL matches no branch in keepMode or liveMode, so nothing is sent for it.
     */
    public enum Led {
        NULL,//无灯
        RED,//红灯
        GREEN,//绿灯
        BLUE//蓝灯
    }

}
