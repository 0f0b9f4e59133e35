/*
 * Keeps one group of server entries and works out which ones to use: it assigns priorities from
 * the device's network-type and operator codes, measures each entry's lag by a timed TCP connect
 * or a ping, and walks entries of one server type for failover. Priority and lag are written into
 * the shared EmServerInfo objects; sort then orders total by EmServerInfo's own ordering, which
 * next, first, getNext and getServerIndex follow. classifidList is a per-type cache built from
 * total on first request; add and clear do not refresh it, so callers must call reGetClassifidList
 * after changing the list.
 */
package com.elveza.android.network.net;

import com.elveza.android.fund.util.ServerIPManager;
import java.net.URI;
import android.annotation.SuppressLint;

import com.elveza.android.network.server.EmServerInfo;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("WrongCall")
public class SGroup implements Cloneable
{
    private static final String TAG = "EmNet:sgroup";
    private static LoggerFile.Log4jWrapper logger4j = LoggerFile.getLog4j(TAG);

    /**
     * measure copies this field into a local before each callback, so a removeListener call from
     * another thread between the null check and the call cannot cause a NullPointerException.
     */
    private NSMListener listener;

    public void setListener(NSMListener listener)
    {
        this.listener = listener;
    }

    public NSMListener getListener()
    {
        return listener;
    }

    public void removeListener()
    {
        listener = null;
    }

    private boolean locked;

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    private long timecost;

    public long getTimecost()
    {
        return timecost;
    }

    public void setTimecost(long timecost)
    {
        this.timecost = timecost;
    }

    private List<EmServerInfo> total;


    public List<EmServerInfo> getServerList()
    {
        return total;
    }

    /**
     * Index i holds the servers whose type equals EmServerInfo.SERVER_TYPES[i]; it is null until
     * getClassifidList first runs.
     */
    private List<EmServerInfo>[] classifidList;

    public List<EmServerInfo>[] getClassifidList()
    {
        if (classifidList == null)
        {
            // Java cannot create a generic array, so a raw List array is created and filled with
            // typed lists.
            classifidList = new List[EmServerInfo.SERVER_TYPES.length];
            for (int i = 0; i < classifidList.length; i++)
            {
                classifidList[i] = new ArrayList<EmServerInfo>();
            }

            // A server whose type matches no SERVER_TYPES entry is left out of every list; if a
            // type value appeared twice in SERVER_TYPES, the server would be added to both lists.
            for (EmServerInfo si : total)
            {
                int type = si.getServerType();
                for (int i = 0; i < EmServerInfo.SERVER_TYPES.length; i++)
                {
                    if (EmServerInfo.SERVER_TYPES[i] == type)
                    {
                        classifidList[i].add(si);
                    }
                }
            }
        }
        return classifidList;
    }

    /**
     * Rebuilds the cache in place, reusing the same array and list objects, so callers already
     * holding them see the new contents; if the cache was never built it falls back to the lazy
     * build.
     */
    public List<EmServerInfo>[] reGetClassifidList()
    {
        if (classifidList != null)
        {
            for (int i = 0; i < classifidList.length; i++)
            {
                classifidList[i].clear();
            }
            for (EmServerInfo si : total)
            {
                int type = si.getServerType();
                for (int i = 0; i < EmServerInfo.SERVER_TYPES.length; i++)
                {
                    if (EmServerInfo.SERVER_TYPES[i] == type)
                    {
                        classifidList[i].add(si);
                    }
                }
            }
            return classifidList;
        }
        return getClassifidList();
    }

    private int cpNetType;

    public int getCpNetType()
    {
        return cpNetType;
    }

    public void setCpNetType(int cpNetType)
    {
        this.cpNetType = cpNetType;
    }

    private int cpOperator;

    public int getCpOperator()
    {
        return cpOperator;
    }

    public void setCpOperator(int cpOperator)
    {
        this.cpOperator = cpOperator;
    }


    private boolean measured = false;

    public boolean isMeasured()
    {
        return measured;
    }

    public void setMeasured(boolean measured)
    {
        this.measured = measured;
    }


    public SGroup()
    {
        total = new ArrayList<EmServerInfo>();
    }


    private int ltPriority = 0;
    private int dxPriority = 0;
    private int ydPriority = 0;

    /**
     * Picks one priority per operator and writes it into every current server. For example, netTpe
     * 1 with operator 1 calls setPriority(3, 2, 1), so servers with operator code 1 get 1, code 3
     * gets 2 and code 2 gets 3. Any netTpe other than 1 or 2 changes nothing, and servers added
     * later keep their old priority until this runs again.
     */
    public void setPriority(int netTpe, int operator)
    {
        if (netTpe == 2)
        {
            setPriority(2, 1, 3);
        } else if (netTpe == 1)
        {
            switch (operator)
            {
                case 1:
                    //yidong
                    setPriority(3, 2, 1);
                    break;
                case 2:
                    //liantong
                    setPriority(1, 2, 3);
                    break;
                default:
                    setPriority(2, 1, 3);
                    break;
            }
        }
    }

    private void setPriority(int ltPri, int dxPri, int ydPri)
    {
        ltPriority = ltPri;
        dxPriority = dxPri;
        ydPriority = ydPri;
        for (EmServerInfo sinfo : total)
        {
            setPriority(sinfo);
        }
    }

    /**
     * Operator code 1 takes ydPriority, 2 takes ltPriority, 3 takes dxPriority; every other code
     * gets the fixed value 9.
     */
    private void setPriority(EmServerInfo si)
    {
        int operator = si.getOperator();
        switch (operator)
        {
            case 1:
                si.setPriority(ydPriority);
                break;
            case 2:
                si.setPriority(ltPriority);
                break;
            case 3:
                si.setPriority(dxPriority);
                break;
            default:
                si.setPriority(9);
                break;
        }
    }

    /**
     * Operator codes 1 to 3 all get 0, which is below every value setPriority assigns (1 to 3);
     * lag is left as it is.
     */
    public void resetPriority()
    {
        for (EmServerInfo sinfo : total)
        {
            int operator = sinfo.getOperator();
            switch (operator)
            {
                case 1:
                case 2:
                case 3:
                    sinfo.setPriority(0);
                    break;
                default:
                    sinfo.setPriority(9);
                    break;
            }
        }
    }

    /**
     * Unlike resetPriority, this covers operator codes 1 to 5, gives them 1 and also sets lag back
     * to 0, which undoes earlier measure results.
     */
    public void reset()
    {
        for (EmServerInfo sinfo : total)
        {
            int operator = sinfo.getOperator();
            switch (operator)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    sinfo.setPriority(1);
                    break;
                default:
                    sinfo.setPriority(9);
                    break;
            }
            sinfo.setLag(0);
        }
    }

    public void add(EmServerInfo server)
    {
        total.add(server);
    }

    /**
     * Replaces the list instead of emptying it, so lists handed out earlier by getServerList keep
     * their entries; clone depends on this to detach from the source list.
     */
    public void clear()
    {
        total = new ArrayList<EmServerInfo>();
    }

    /**
     * Uses the natural ordering of EmServerInfo; the lookup methods below walk total in this
     * order.
     */
    public void sort()
    {
        Collections.sort(total);
    }


    public void measure(boolean isOfficialOnly)
    {
        // Mode 1 is MEASURE_MODE_SOCKET.
        measure(isOfficialOnly, 1);
    }

    public static final int MEASURE_MODE_SOCKET = 1;
    public static final int MEASURE_MODE_PING = 2;

    /**
     * Measures servers one after another on the calling thread; each can take about five seconds
     * when it fails. With isOfficialOnly, entries with operator code 9 are skipped and left out of
     * count. The listener hears onMeasure before and after each server, so with three servers it
     * gets (0,3), (1,3), (1,3), (2,3), (2,3), (3,3). This method sets neither the measured flag
     * nor onCompleteMeasure.
     */
    public void measure(boolean isOfficialOnly, int measure_mode)
    {
        int finished = 0;
        int count = 0;

        if (!isOfficialOnly)
        {
            count = total.size();
        } else
        {
            for (EmServerInfo si : total)
            {
                if (isOfficialOnly && si.getOperator() == 9)
                {
                    continue;
                }
                count++;
            }
        }

        for (EmServerInfo si : total)
        {
            if (isOfficialOnly && si.getOperator() == 9)
            {
                continue;
            }
            long lag = 0;
            // Public flag on the entry; it is true only while that entry is being timed.
            si.measuring = true;

            NSMListener startListener = listener;
            if (startListener != null) {
                startListener.onMeasure(finished, count);
            }
            logger4j.info("measure server start(mode " + measure_mode + "):" + si);
            if (measure_mode == MEASURE_MODE_PING)
            {
                lag = getLagByPing(si);
            } else {
                lag = getLagBySocket(si);
            }
            logger4j.info("measure server end:" + si);
            si.setLag(lag);
            finished++;
            si.measuring = false;
            NSMListener endListener = listener;
            if (endListener != null) {
                endListener.onMeasure(finished, count);
            }

        }
    }

    private long getLagByPing(EmServerInfo serverInfo)
    {
        String address = serverInfo.getAddress();
        return getLagByPing(address);
    }

    /**
     * Runs the system ping for one packet with a five-second deadline and reads its output. From a
     * summary such as "min/avg/max/mdev = 12.3/15.7/20.1/2.0 ms", the split on the marker leaves "
     * = 12.3/15.7/20.1/2.0 ms", and the split on "/" gives times[1] = "15.7", which is truncated
     * to 15. With no summary line or any exception, 5001 is returned, the same value a failed
     * socket measure returns.
     */
    private long getLagByPing(String address)
    {
        String result = "\n";
        long avg = 5001;
        String cmd = "ping -w 5 -c 1 " + address;
        try
        {
            Process p = Runtime.getRuntime().exec(cmd);

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String content = "";
            while ((content = in.readLine()) != null)
            {
                result += content + "\n";
            }
            in.close();

            if (result.contains("min/avg/max/mdev"))
            {
                //接收到的结果
                String lastr = result.split("min/avg/max/mdev")[1];
                String[] times = lastr.split("/");

                avg = (long) Float.parseFloat(times[1]); // 平均

            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("measure", "error" + address);
        }
        return avg;
    }


    private long getLagBySocket(EmServerInfo serverInfo)
    {
        String address = serverInfo.getAddress();
        int port = serverInfo.getPort();
        return getLagBySocket(address, port);
    }

    /**
     * Times a TCP connect with a five-second timeout. The address is passed through
     * ServerIPManager.toBaseAddress as an http URL, and host and port are then read back from the
     * resulting URI. Any failure returns 5001, including a URI without a port, where getPort gives
     * -1 and InetSocketAddress throws IllegalArgumentException. The finally block closes the
     * socket on both paths.
     */
    private long getLagBySocket(String address, int port)
    {
        Socket client = null;
        try
        {
            client = new Socket();
            long start_time = System.currentTimeMillis();
            URI to = URI.create(ServerIPManager.toBaseAddress("http://" + address + ":" + port));
            client.connect(new InetSocketAddress(to.getHost(), to.getPort()), 5000);//超时5秒
            return System.currentTimeMillis() - start_time;
        } catch (Exception ex)
        {
            Logger.e("measure", "error" + address + " " + port);
        } finally
        {
            if (client != null)
            {
                try
                {
                    client.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return 5001;
    }

    @Override
    public SGroup clone()
    {
        SGroup cloned = null;
        try
        {
            // super.clone copies the fields shallowly, so total would still be the source's list;
            // clear gives the clone its own list before entries are copied in. The EmServerInfo
            // objects themselves are shared; classifidList is dropped so the clone builds its own.
            cloned = (SGroup) super.clone();
            cloned.clear();
            cloned.classifidList = null;
            for (EmServerInfo server : total)
            {
                // Only entries whose operator code is neither 0 nor 9 go into the clone, so a
                // clone can hold fewer servers than its source.
                if (server.getOperator() != 0 && server.getOperator() != 9)
                {
                    cloned.add(server);
                }
            }
            cloned.setListener(listener);
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return cloned;
    }

    /**
     * Besides building the text, each call writes the header and every entry to the log at error
     * level.
     */
    public String toString2()
    {
        String desc = "[是否被测速过:" + isMeasured() + "][本机网络制式:" + EmServerInfo.getNetTypeName(cpNetType) + "][本机运营商:" + EmServerInfo.getOperatorName(cpOperator) + "]\n";
        logger4j.error(desc);
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(desc);
        for (EmServerInfo s : total)
        {
            sBuffer.append(s.toString2() + "\n");
            logger4j.error(s.toString2());
        }
        logger4j.error("-------------------------------------------------------------------------------------------------");
        return sBuffer.toString();
    }

    /**
     * Like toString2 this logs at error level, so any string concatenation with this object also
     * writes to the log.
     */
    @Override
    public String toString()
    {
        String desc = "[是否被测速过:" + isMeasured() + "][本机网络制式:" + EmServerInfo.getNetTypeName(cpNetType) + "][本机运营商:" + EmServerInfo.getOperatorName(cpOperator) + "]\n";
        logger4j.error(desc);
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(desc);
        for (EmServerInfo s : total)
        {
            sBuffer.append(s + "\n");
            logger4j.error(s);
        }
        logger4j.error("-------------------------------------------------------------------------------------------------");
        return sBuffer.toString();
    }

    /**
     * Same header as toString, but it writes nothing to the log.
     */
    public String toSimpleString()
    {
        String desc = "[是否被测速过:" + isMeasured() + "][本机网络制式:" + EmServerInfo.getNetTypeName(cpNetType) + "][本机运营商:" + EmServerInfo.getOperatorName(cpOperator) + "]\n";
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(desc);
        for (EmServerInfo s : total)
        {
            sBuffer.append(s.toSimpleString() + "\n");
        }
        return sBuffer.toString();
    }

    /**
     * The caller's AtomicInteger acts as a round-robin cursor into total. For types [A, B, A],
     * asking for A from 0 returns index 0 and sets the cursor to 1, then returns index 2 and sets
     * it to 3, then returns null and sets it to 0. A null result therefore marks the end of one
     * pass, and the next call starts over from the beginning. A cursor past the end also gives
     * null and is reset.
     */
    public EmServerInfo next(int serverType, AtomicInteger current)
    {
        for (int i = current.get(); i < total.size(); i++)
        {
            EmServerInfo next = total.get(i);
            if (next.getServerType() == serverType)
            {
                current.set(i + 1);
                return next;
            }
        }
        //全部都请求完了，就需要归零，下次从头重新开始。
        current.set(0);
        //一个都没找到
        return null;
    }

    public EmServerInfo first(int serverType)
    {
        for (EmServerInfo server : total)
        {
            if (server.getServerType() == serverType)
            {
                return server;
            }
        }
        return null;
    }

    /**
     * Counts the servers of the given type and records the total index and 1-based rank of the
     * last one matching address and port. It returns index + 1, a cursor for next that points just
     * past the match, only when the type has more than one server and the rank is at most half the
     * count. For example, with four servers of the type and the match second of them at index 5, 2
     * ≤ 2 gives 6. If nothing matches and the type has two or more servers, the rank stays 0 and
     * the result is 1.
     */
    public int getServerIndex(String address, int port, int type)
    {
        int s_index = 0;
        int s_postion = 0;
        int s_size = 0;

        for (int i = 0; i < total.size(); i++)
        {
            EmServerInfo info = total.get(i);
            int serverType = info.getServerType();
            if (serverType == type)
            {
                logger4j.info("[getServerIndex]info:" + info);
                s_size++;
                if (info.getAddress().equals(address) && info.getPort() == port)
                {
                    s_index = i;
                    s_postion = s_size;
                }
            }
        }
        logger4j.info("[getServerIndex]address:" + address + ", port:" + port + ", serverType:" + EmServerInfo.getServerName(type) + ", index:" + s_index + ", postion:" + s_postion + ", quantity:" + s_size);
        if (s_size > 1 && s_postion <= s_size / 2)
        {
            return s_index + 1;
        }
        return 0;
    }

    /**
     * Returns 0 when no entry matches, the same value reset writes, so the two cases cannot be
     * told apart.
     */
    public long getLag(String address, int port, int type)
    {
        for (EmServerInfo info : total)
        {
            if (info.getAddress().equals(address) && info.getPort() == port && info.getServerType() == type)
            {
                return info.getLag();
            }
        }
        return 0;
    }

    public EmServerInfo getServerInfo(String address, int port, int type)
    {
        for (EmServerInfo info : total)
        {
            if (info.getAddress().equals(address) && info.getPort() == port && info.getServerType() == type)
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the first entry of the same type after the first match. It does not wrap around, so
     * it returns null when the match is the last of its type or is absent.
     */
    public EmServerInfo getNext(String address, int port, int type)
    {
        boolean isFound = false;
        for (EmServerInfo info : total)
        {
            if (isFound && info.getServerType() == type)
            {
                return info;
            } else if (info.getAddress().equals(address) && info.getPort() == port && info.getServerType() == type)
            {
                isFound = true;
            }
        }
        return null;
    }

    /**
     * Operator code 3 selects type-6 entries with operator code 3; any other code selects type-6
     * entries with a different operator.
     */
    public List<EmServerInfo> getPasspartServerList()
    {
        if (getCpOperator() == 3)//电信网应该是电信
        {
            return getDXPassportServerList();
        } else//非电信网
        {
            return getOtherPassportServerList();
        }
    }

    public List<EmServerInfo> getDXPassportServerList()
    {
        List<EmServerInfo> passpartServerList = new ArrayList<EmServerInfo>();
        for (EmServerInfo info : total)
        {
            if (info.getServerType() == 6 && info.getOperator() == 3)
            {
                passpartServerList.add(info);
            }
        }
        return passpartServerList;
    }

    public List<EmServerInfo> getOtherPassportServerList()
    {
        List<EmServerInfo> passpartServerList = new ArrayList<EmServerInfo>();
        for (EmServerInfo info : total)
        {
            if (info.getServerType() == 6 && info.getOperator() != 3)
            {
                passpartServerList.add(info);
            }
        }
        return passpartServerList;
    }

    /**
     * Builds a new list on each call, but the entries are the same objects held in total.
     */
    public List<EmServerInfo> getServerList(int type)
    {
        List<EmServerInfo> serverList = new ArrayList<EmServerInfo>();
        for (EmServerInfo info : total)
        {
            if (info.getServerType() == type)
            {
                serverList.add(info);
            }
        }
        return serverList;
    }

    /**
     * Of these callbacks, only onMeasure is invoked anywhere in this class.
     */
    public interface NSMListener
    {
        /**
         * 正在测速监听
         *
         * @param sIndex   已测完的服务器数
         * @param sCurrent 需要测的服务器总数
         */
        void onMeasure(int sIndex, int sCurrent);

        /**
         * 完成测速监听
         */
        void onCompleteMeasure();

        /**
         * 服务器切换完成监听
         */
        void onChangeServer();
    }
}
