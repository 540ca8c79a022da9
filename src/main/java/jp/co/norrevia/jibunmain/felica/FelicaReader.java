/*
 * Reads an e-money balance and card number from the device's FeliCa chip and reports the outcome
 * through a single integer callback. start binds to the Felica service, then polls every 100 ms
 * until onServiceConnected has supplied the instance, and activates it with the command keys for
 * the chosen e-money type. The library then calls back either errorOccurred or finished. finished
 * selects the system, reads the blocks for that type, parses them into a card draft stored in
 * AppState, and always closes, inactivates and unbinds before invoking the callback. The felica
 * and connected fields are shared between the service-connection callbacks, the polling task and
 * the read path.
 */
package jp.co.norrevia.jibunmain.felica;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class FelicaReader implements ServiceConnection, FelicaEventListener {
    /**
     * Three Base64 strings for type 3. getCommandKeys hands the whole array to activateFelica as
     * the command keys when emoneyType is 3. They are opaque data and must not be edited
     * piecemeal.
     */
    private final static String typeThreeCerts[] = {
        "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDgyMhYEMDAw" +
        "MDAqGBMyMDEzMDMwMTAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDEmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMTA0FgQw" +
        "MDAyBCwwKgQCAAAEAgAHMCAwHhYEMDAwMzAWMBQWCDAwMDAwOTBGFggwMDAw" +
        "MDkwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBAL32HbTBWisByfJ/RcKWjd59XModSS6rnjsMVizG846PlBvM" +
        "l+tjhjAdkRa5YxMoO7hw6LYWbe8t65YyXHVHqzX/gv7nHsLTWDqoAUsP5d3S" +
        "0CcB7kNXOGTGSGmPsE+ZnqUu3iOapm7gTSqMyZma7hwOGKiLR9JPDXJ/DWf6" +
        "ix7LxrQm8etcvz0Ws6fgMLRdYk02LNZKxI/beJ7wzly15qa5f4+jQ0dAWRuI" +
        "MCogBZkkJqGJZ5kZQO2eVW2hTmVfxXsrgo0pguQvcsnDuNDA7kN3kGD0IoSp" +
        "aCDbZVnfpUCtoRhYBpjVtiCKdUXSxGJ6zXKCNX3uIDCaQFsy9mTxkR8=",
        "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDgyMxYEMDAw" +
        "MDAqGBMyMDEzMDMwMTAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDImbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMjA0FgQw" +
        "MDAyBCwwKgQCAAAEAgAHMCAwHhYEMDAwMzAWMBQWCDAwMDAwOTBGFggwMDAw" +
        "MDkwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBACbbGrsbis3XMMKc5Ehse7ReNSXf9Zg+CxynCdZj6esPftC2" +
        "EYauSEo2lfvHYLZ+EYO8mNrIsoqB79EXc3+hPHBGMVNsC5Ki0RNXeV+2ux8a" +
        "c/HUPSD22ClTuCdda/ZC7sf6tHgXP7MnCb1GZNaUQzdjaIJJk1Lu6vluf3HY" +
        "AWfi2JDF0qULNIeGdKYL+1Zg+WoQx8OnDf55hzQMiMoOnlqdVXsOZtyap7cD" +
        "NmhXP4xWO3sdujobHU4L8vQ1stBc1WjJEKc6Xr0LQg0Y4WU8OYXkglCwyklc" +
        "7CwBTkZyR43Ha2dhEp4iK6PYWcpLMU2lw1G0W+rK8eXPs9JV2puGjlU=",
        "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDgyNBYEMDAw" +
        "MDAqGBMyMDEzMDMwMTAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDMmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMzA0FgQw" +
        "MDAyBCwwKgQCAAAEAgAHMCAwHhYEMDAwMzAWMBQWCDAwMDAwOTBGFggwMDAw" +
        "MDkwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBACVlfdIs95pUSMLuKdIQqOGS8PxaHEFOIixiuaRixejh11A4" +
        "mMM5WsKVw+Fkj4rL2sWAWZNzG/Egu4DpuOExB3ohqJFnR6LdHDDL5/FuhRzM" +
        "YDgrCLuUiPsKigFhT1F3l193LKLNk/cdJn6bH20iormwpoZfQ++TB8pbetJb" +
        "nyAYT2UbCnCC7vPduqaEdC/KI9LxBaK08dToHG6WxtwMMCVhwMgkEb6dp61t" +
        "W5BVtSPMl9Mi8JDkNpdCDpf3CSZ7A+aDpwRSbEuSxiegg7tobv16kGi9gr1z" +
        "AhA87WaUqJHeZapQkGHwXTGGbyFki/QU/ioVYiTgXoCDVtjAXgzjYoE="
    };
    /**
     * Type 4 key set, three strings, used by getCommandKeys only when emoneyType is 4.
     */
    private final static String typeFourCerts[] = {
        "MIICQTCCATgWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc0NRYEMDAw" +
        "MDAqGBMyMDEyMTIwNjAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDEmbj0xMIGkMBIWBDAwMDEECjAIFgYxMDAwMDEwYBYE" +
        "MDAwMgRYMFYEAgAABAIABzBMMEoWBEZFMDAwQjAUFggwMDAwMTEwQhYIMDAw" +
        "MDExMEIwFBYIMDAwMDEzMTcWCDAwMDAxMzE3MBQWCDAwMDAxNzBGFggwMDAw" +
        "MTcwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBAIUAue1oujcBoXyZeQxrjBZCeFHmqANBfp+fkup8u37KgNhm" +
        "LyLQtlk/k3FUxB/Ri8RR5I1kQ6YF5xz965eThVuzX1xCCFsDAQ2ICQsXvqSC" +
        "/j8D1BEzY1OMvCxyiSK4B2qlZL1BTs9QRtfQaH7dTQuOt4tabts2cHSvTvF2" +
        "845YqRDszvwafM8j0NobzDUkj9Bk14yj3TyN1rfHr/hQnqxtpAZ9q0/jTdEI" +
        "F40Bathvb4mwmoZ/ZFRnL+Z1rFMThgdg9AXTmIKzEwvz5+dx/kBW8K6IFxiW" +
        "Xxzocdoa72zBPW5733UDcJbQ7CciuKp9WND9v9RHLsLBD3Y2wOWjmi8=",
        "MIICQTCCATgWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc0NhYEMDAw" +
        "MDAqGBMyMDEyMTIwNjAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDImbj0xMIGkMBIWBDAwMDEECjAIFgYxMDAwMDIwYBYE" +
        "MDAwMgRYMFYEAgAABAIABzBMMEoWBEZFMDAwQjAUFggwMDAwMTEwQhYIMDAw" +
        "MDExMEIwFBYIMDAwMDEzMTcWCDAwMDAxMzE3MBQWCDAwMDAxNzBGFggwMDAw" +
        "MTcwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBAL0BnZwXjgKXBzXhOLCBfBXVug9lRq0XsnOEotH3Ci6Cx6rT" +
        "YFddN4iShrJBh2uHP+dXgZUmOOCY3cgO1r4IRx0zEkoao+eXeYcsZbBQX6ft" +
        "E7vSJ07rL0NMcpevxbpgedzWTGEmf/mOgwZO24UsmKqEB0Mx2FcW/wWXrK1Z" +
        "60JQZ81hX0Y5yOm5WMCB7AMBUpSpHPrjO7B9omnWES7UbficiewQeYWxZX0+" +
        "hfHxYX822fiB1injg8z/iJKprEiK8mmGto7L4ZgjdhkssIzKZPWKHzV4ZW3v" +
        "D1GOPm2PcTCdxeU8J+CChEJzF6MbYTpQ02j5c8c7BrIkNRv7tinjQE8=",
        "MIICQTCCATgWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc0NxYEMDAw" +
        "MDAqGBMyMDEyMTIwNjAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDMmbj0xMIGkMBIWBDAwMDEECjAIFgYxMDAwMDMwYBYE" +
        "MDAwMgRYMFYEAgAABAIABzBMMEoWBEZFMDAwQjAUFggwMDAwMTEwQhYIMDAw" +
        "MDExMEIwFBYIMDAwMDEzMTcWCDAwMDAxMzE3MBQWCDAwMDAxNzBGFggwMDAw" +
        "MTcwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBADx/fByADkya9zCnc4nXeMjidLD/gXvrkINzK9iMlD/E0I+U" +
        "jYQ6tGVerk14Hy9QRWTTntZEUMPBJEcU3vOy6bvYQEp3KPGUZcvQwrWNb7fl" +
        "vLgnSK1KzmfnktCc5HiI2lTGwlyPIwwYkiS1+AgxR5+Qgp25ENnJmrb6UECN" +
        "sm/z1SpjYT/Dg8W/4z8cgTB48jVnrRyMkuGv1Bu7i9JSe/o+d8EDg2w8QXT5" +
        "cTU6t18YUY7Phxfw8/pvs7vTMW3eTukQadrk01dBK2HUOn5gZa6Fk2qjfa9H" +
        "HObpKp28s1RR7jcmevg+E/r8JX7nuiYECxqmvQrw6Rx9/mVL6TyTaCE="
    };
    /**
     * Type 5 key set, three strings, used by getCommandKeys only when emoneyType is 5.
     */
    private final static String typeFiveCerts[] = {
        "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc3ORYEMDAw" +
        "MDAqGBMyMDEzMDEyNDAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDEmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMTA0FgQw" +
        "MDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDA1NTk3FggwMDAw" +
        "NTU5NzAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBAHCnMIGhPI7FYyyJ4M+D4bum7DONKdKOWpHTShM7eEufAgXL" +
        "yVgsje67GEXXNlHZo3RFH07MSW2pMjZtZ81iIq5N407WowLDQ7KBhM8O5yz3" +
        "bSRQfZSyjUor6qyh+YRsQG1KDZXVsfe06S41brieVy8yI0zlBwQ/6uJatMo6" +
        "YH+Ks365AqYbGYI6ZajYQk9zrvpyWgtWlcIlR7/LRfb2h8eHpLxqjkYsjDtB" +
        "p9HWhHrcVVai3mO5hibzNTW5XlOKOHeXhv4MPBODcsqopIuyqhb77IZiQIlW" +
        "C2ewRJgXIbrt61mq5iD01STX2uz3aH+s9lQSS8h8BUWZlB51EIuC9U0=",
        "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc4MBYEMDAw" +
        "MDAqGBMyMDEzMDEyNDAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDImbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMjA0FgQw" +
        "MDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDA1NTk3FggwMDAw" +
        "NTU5NzAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBAJJtsQYtLX+gVQ38aTxhw+koryt8NROmGwXvMzXbz42aCW1d" +
        "Ztlisju1f98vtoGTi2db5Q5Ub136hpJVLMaK3PChhD6KfhmVFVg4ZIH7hMmQ" +
        "/3NALptuKcB4M0cze80Y0+bRPJuxEt9ibxkL+IG28fVxGc8S69Xd4tJdbYlS" +
        "S6Zu9M0jUJCLNrWpkOXcXBnBlTgXBE+7TANIKtO51hSh1/Gob0tH8RY6jza+" +
        "l22mnhI9C0FydOTkLtmgV+4mmB6Clg36I58OpZ0gdOqMqAbLzwleJZCNgpSq" +
        "QaquH4wTCkl5uo6cwHWxkEJquL/ac93aG4NImakk++4RJH9eQuL5isw=",
        "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc4MRYEMDAw" +
        "MDAqGBMyMDEzMDEyNDAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAw" +
        "FghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9u" +
        "P2s9MDImaT0xMDAwMDMmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMzA0FgQw" +
        "MDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDA1NTk3FggwMDAw" +
        "NTU5NzAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmc" +
        "AXQckEcDggEBAFweo1jQk4r4cWJNhetAQcdEb6YuHGe7k/P6OUmvSGvI/Ap4" +
        "hP44jsX7ync11tcBkqKxDy11cEPyFFxryLIuYly/dRa4lqFa1yd21UNUNp0g" +
        "OkgLLdNSXvL0JYMHJYyTrfWmeDarJmXQjZvDnGgeltJVzrLbk1x7CqH6hX7f" +
        "bZsQj3U9uwdux8f41gy3ZE94dhaow+/0qCAfTwYXm4ea0g0LaqaWng6mzETX" +
        "LZVGpis8QnsOGaEQqBXL6saf2wDe8Eq/dadXYh+f4wGkFu8tJ1BEjnYqiwes" +
        "O0TOx0OygemtKvGxZzUSUQj9xrFqNP85N1J+A7sY04pim44dV1onfdE="
    };

	/**
	 * Receives one result code per start. Seen here are 0 for a completed read, 1 when start hits
	 * FelicaException type 60, 3 for read exception types 31 or 55, 4 for other read failures, and
	 * -1 for setup, activation or library errors.
	 */
	public interface ResultCallback {
        public void onFelicaReaderResult(int result);
    }

    /**
     * Turns an e-money type into the two inputs finished needs: the value passed as select's
     * second argument (getType) and the BlockList to read (getBlockList). All the work happens in
     * the constructor, so both getters are ready as soon as it returns.
     */
    private class BlockListBuilder {
        private BlockList blockList;
        private int type;

        public BlockListBuilder(int emoneyType) {
            DebugLog.logEnter();

            // setupType has an empty body, so the type value comes only from setSystemCode.
            setupType(emoneyType);

            setSystemCode(emoneyType);

            // Must run after setSystemCode only for logging order. buildBlocks itself does not
            // depend on type.
            buildBlocks(emoneyType);

            DebugLog.logExit();
        }

        /**
         * Builds a one-entry list holding block 0 of service code 2319. The empty blockList
         * created in buildBlocks is only logged here and then replaced via setBlockList.
         */
        private void buildType3Blocks() {
            DebugLog.logEnter();

            int itsServiceCode = 2319;

            DebugLog.logInfoFormat("servicecode is %d", itsServiceCode);
            BlockList tmpBlockList = new BlockList();
            DebugLog.logInfoFormat("blocklist is %s", blockList.toString());

            Block tmpBlock = new Block(itsServiceCode, 0 );
            tmpBlockList.add(tmpBlock);
            DebugLog.logInfoFormat("block is %s", tmpBlock.toString());
            DebugLog.logInfoFormat("block's servicecode is %d", tmpBlock.getServiceCode());

            DebugLog.logInfoFormat("index 0 block is %s", tmpBlockList.get(0).toString());

            setBlockList(tmpBlockList);

            DebugLog.logExit();
        }

        /**
         * Creates an empty blockList before dispatching, which keeps the toString logging inside
         * each buildTypeN non-null. A type outside 3 to 6 matches no case and leaves that empty
         * list as the result.
         */
        private void buildBlocks(int emoneyType) {
            DebugLog.logEnter();
            DebugLog.logInfoFormat("EMoneyType is %d", emoneyType);
            blockList = new BlockList();
            DebugLog.logInfoFormat("blocklist is %s", blockList.toString());

            switch (emoneyType) {
                case 3:
                    buildType3Blocks();
                    break;
                case 4:
                    buildType4Blocks();
                    break;
                case 5:
                    buildType5Blocks();
                    break;
                case 6:
                    buildType6Blocks();
                    break;
            }

            DebugLog.logExit();
        }

        /**
         * Reads two services, both at block 0. Index 0 is service code 4363 and index 1 is 4887,
         * and MultiServiceCard receives this list in that order.
         */
        private void buildType4Blocks() {
            DebugLog.logEnter();
            int itsServiceCode = 4363;

            DebugLog.logInfoFormat("servicecode is %d", itsServiceCode);
            DebugLog.logInfoFormat("servicecode is %d", 4887);

            BlockList tmpBlockList = new BlockList();
            DebugLog.logInfoFormat("blocklist is %s", blockList.toString());

            Block tmpBlock = new Block(itsServiceCode, 0 );
            tmpBlockList.add(tmpBlock);
            DebugLog.logInfoFormat("block is %s", tmpBlock.toString());
            DebugLog.logInfoFormat("block's servicecode is %d", tmpBlock.getServiceCode());

            DebugLog.logInfoFormat("index 0 block is %s", tmpBlockList.get(0).toString());

            // The local is reused for the second service, so tmpBlock now refers to a new Block
            // and the first one lives only in tmpBlockList.
            itsServiceCode = 4887;
            tmpBlock = new Block(itsServiceCode, 0 );
            tmpBlockList.add(tmpBlock);
            DebugLog.logInfoFormat("block is %s", tmpBlock.toString());
            DebugLog.logInfoFormat("block's servicecode is %d", tmpBlock.getServiceCode());

            DebugLog.logInfoFormat("index 1 block is %s", tmpBlockList.get(1).toString());

            setBlockList(tmpBlockList);
            DebugLog.logExit();
        }

        /**
         * Despite the name, this stores its result in type, which finished passes as the second
         * argument of felica.select.
         */
        private void setSystemCode(int emoneyType) {
            DebugLog.logEnter();
            DebugLog.logInfoFormat("EMoneyType is %d", emoneyType);
            switch (emoneyType) {
                case 3:
                    // For type 3 the stored value equals the e-money type itself.
                    setType(3);
                    DebugLog.logInfoFormat("EMoneyType is %d", 3);
                    break;

                case 4:
                case 5:
                case 6:
                    // Types 4, 5 and 6 all share one value, so they differ only in their block
                    // lists, command keys and parser.
                    setType(65024);
                    DebugLog.logInfoFormat("EMoneyType is %d", 65024);
                    break;

                // For example, emoneyType 7 yields 0 here and an empty block list from
                // buildBlocks.
                default:
                    setType(0);
                    DebugLog.logInfo("systemcode is 0");
                    break;
            }
            DebugLog.logExit();
        }

        /**
         * Single block 0 of service code 21911, parsed later by SimplePurseCard.
         */
        private void buildType5Blocks() {
            DebugLog.logEnter();
            int itsServiceCode = 21911;

            DebugLog.logInfoFormat("servicecode is %d", itsServiceCode);
            BlockList tmpBlockList = new BlockList();
            DebugLog.logInfoFormat("blocklist is %s", blockList.toString());

            Block tmpBlock = new Block(itsServiceCode, 0 );
            tmpBlockList.add(tmpBlock);
            DebugLog.logInfoFormat("block is %s", tmpBlock.toString());
            DebugLog.logInfoFormat("block's servicecode is %d", tmpBlock.getServiceCode());

            DebugLog.logInfoFormat("index 0 block is %s", tmpBlockList.get(0).toString());

            setBlockList(tmpBlockList);
            DebugLog.logExit();
        }

        /**
         * Single block 0 of service code 26647, parsed later by ShortPurseCard.
         */
        private void buildType6Blocks() {
            DebugLog.logEnter();
            int itsServiceCode = 26647;

            DebugLog.logInfoFormat("servicecode is %d", itsServiceCode);
            BlockList tmpBlockList = new BlockList();
            DebugLog.logInfoFormat("blocklist is %s", blockList.toString());

            Block tmpBlock = new Block(itsServiceCode, 0 );
            tmpBlockList.add(tmpBlock);
            DebugLog.logInfoFormat("block is %s", tmpBlock.toString());
            DebugLog.logInfoFormat("block's servicecode is %d", tmpBlock.getServiceCode());

            DebugLog.logInfoFormat("index 0 block is %s", tmpBlockList.get(0).toString());

            setBlockList(tmpBlockList);
            DebugLog.logExit();
        }

        public BlockList getBlockList() {
            return blockList;
        }

        public int getType() {
            return type;
        }

        public void setBlockList(BlockList blockList) {
            this.blockList = blockList;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setupType(int emoneyType) {
        }
    }

    /**
     * Set only by onServiceConnected. It is cleared by onServiceDisconnected, activationFailed and
     * finished, so connectTask treats null as "service not bound yet".
     */
    private Felica felica = null;
    private Context context;
    private Handler handler;
    /**
     * Passed unchanged as the first argument of felica.select in finished.
     */
    private int target;
    /**
     * Assigned by start before anything else. It picks the command keys, the block list and the
     * CardInfo subclass, so all three agree for a single read.
     */
    private int emoneyType;
    private ResultCallback callback;
    /**
     * Becomes true only in onServiceConnected, not when bindService succeeds. Between those two
     * moments connect would bind again and disconnect would not unbind.
     */
    private boolean connected = false;
    /**
     * Runs on the thread whose Looper the Handler was created on. It retries itself every 100 ms
     * while felica is null, with no retry limit.
     */
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            DebugLog.logEnter();
            if (null == felica) {
                handler.postDelayed(connectTask, 100);
            } else {
                try {
                    // Passes this as the event listener, so the read continues in finished or
                    // stops in errorOccurred. Passing a null key array, as happens for type 6, is
                    // left to the library to handle.
                    felica.activateFelica(getCommandKeys(), FelicaReader.this);
                } catch (IllegalArgumentException e) {
                    DebugLog.logError(e.getMessage());
                    activationFailed();
                } catch (FelicaException e) {
                    DebugLog.logError(e.getMessage());
                    activationFailed();
                } catch (Exception e) {
                    DebugLog.logError(e.getMessage());
                    activationFailed();
                }
            }
            DebugLog.logExit();
        }
    };

    /**
     * Clears felica before unbinding and reports -1. An exception from disconnect is only logged,
     * so the callback still fires exactly once here.
     */
    private void activationFailed() {
        felica = null;
        try {
            disconnect();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        callback.onFelicaReaderResult(-1);
    }

    /**
     * Stores the context and callback needed by connect, disconnect and every result path. target
     * is kept for select.
     */
    public FelicaReader(Context context, ResultCallback callback, int target) {
        DebugLog.logEnter();
        DebugLog.logInfoFormat("target is %d", target );
		this.context = context;
		this.callback = callback;
		felica = null;
        this.target = target;
        DebugLog.logExit();
	}

    /**
     * Throws NfcException when the context is null or bindService returns false. A repeat call
     * after onServiceConnected is a no-op because connected is already true.
     */
    private void connect() throws NfcException {
        DebugLog.logEnter();
    	if ( context == null ) {
            DebugLog.logExitFormat("connect error:Context is not set.");
    		throw new NfcException();
    	}
    	if ( connected ) {
            DebugLog.logExitFormat("接続済み");
    		return;
    	}
    	
    	Intent intent = new Intent();
    	// Binds explicitly to the Felica class in the caller's own package context, with
    	// BIND_AUTO_CREATE so the service is created if needed.
    	intent.setClass( context, Felica.class );
    	if( ! context.bindService(intent, this, Context.BIND_AUTO_CREATE )) {
            DebugLog.logExitFormat("connect error:Context#bindService() failed.");
    		throw new NfcException();
    	}
        DebugLog.logExit();
    }

    /**
     * Chooses a parser matching emoneyType. For a type outside 3 to 6, cardInfo stays null,
     * getCardNumber throws NullPointerException, and finished reports 4 through its generic catch.
     */
    private void storeResult(BlockList blockList, Data[] data) {
        DebugLog.logEnter();

        CardInfo cardInfo = null;

        switch (this.emoneyType) {
            case 3:
                cardInfo = new CyclicPurseCard(blockList, data);
                break;
            case 4:
                cardInfo = new MultiServiceCard(blockList, data);
                break;
            case 5:
                cardInfo = new SimplePurseCard(blockList, data);
                break;
            case 6:
                cardInfo = new ShortPurseCard(blockList, data);
                break;
        }

        String no = cardInfo.getCardNumber();
        long balance = cardInfo.getBalance();

        // Fully qualified because the local name CardInfo already refers to the parser base type
        // in this package.
        jp.co.norrevia.jibunmain.details.CardInfo draft = new jp.co.norrevia.jibunmain.details.CardInfo(context);
        draft.setKind(this.emoneyType);
        // The balance and card number read from the card are copied into the draft, and the
        // draft's kind records the e-money type.
        draft.setCardId(balance);
        draft.setCardNumber(no);

        // Publishes the draft for other screens. It is replaced on every successful read.
        AppState.setCardInfoDraft(draft);

        DebugLog.logInfoFormat("balance is %d", balance);
        DebugLog.logInfoFormat("no is %s", no);

        DebugLog.logExit();
    }

    /**
     * Without a context it throws NfcException. When nothing is bound it returns quietly, so
     * activationFailed and finished can call it more than once.
     */
    private void disconnect() throws NfcException {
        DebugLog.logEnter();	    
        if( context == null ) {
            DebugLog.logExitFormat("connect error:Context is not set.");	        
            throw new NfcException();
        }
        if( ! connected ) {
            return;
        }
    	// connected is cleared here as well as in onServiceDisconnected, because unbinding does
    	// not invoke that callback.
    	context.unbindService(this);
    	connected = false;
        DebugLog.logExit();
    }

    /**
     * Returns the shared static array for types 3 to 5 as is. Type 6 and any other value return
     * null.
     */
    private String[] getCommandKeys() {
        DebugLog.logEnter();
        String[] keys = null;
        
        switch (this.emoneyType) {
        	case 3:
        		keys = FelicaReader.typeThreeCerts;
        		break;
        	case 4:
        		keys = FelicaReader.typeFourCerts;
        		break;
        	case 5:
        		keys = FelicaReader.typeFiveCerts;
        		break;
        	case 6:
        		break;
        }
        return keys;
    }

    /**
     * Entry point. The caller must have set up the callback, and the call must be made on a thread
     * with a Looper, because new Handler() throws otherwise and the generic catch then reports -1.
     */
    public void start(int emoneyType) {
        DebugLog.logEnter();
        this.emoneyType = emoneyType;
        try {
        	// The return value is ignored. The call serves only to raise FelicaException when the
        	// FeliCa platform is unavailable, which is handled below.
        	Felica.getMFCVersion(context);
            // Binding happens before the Handler exists. If the Handler constructor then throws,
            // the service stays bound.
            connect();
            handler = new Handler();
            // The first attempt is delayed 100 ms, giving onServiceConnected time to run before
            // connectTask checks felica.
            handler.postDelayed( connectTask, 100 );
        } catch (FelicaException e) {
            // Exception type 60 is reported as 1 and every other FelicaException as -1. No task
            // has been posted in either case, so no later callback follows.
            if (e.getType() == 60) {
                callback.onFelicaReaderResult(1);
                DebugLog.logError("felica not support");
            } else {
                callback.onFelicaReaderResult(-1);
                DebugLog.logError("unknown");
            }
        } catch (Exception e) {
            callback.onFelicaReaderResult(-1);
            DebugLog.logError("unknown");
        }

        DebugLog.logExit();
    }

    /**
     * Called by the library when activation fails after starting. It reports -1 without closing,
     * inactivating or unbinding, and the type, message and appInfo arguments are not used.
     */
    @Override
    public void errorOccurred(int type, String message, AppInfo appInfo) {
    	DebugLog.logEnter();
        int resultCode = -1;
        callback.onFelicaReaderResult(resultCode);
    }

	/**
	 * Called by the library once activation succeeds. The steps open, select, read and storeResult
	 * must run in that order, and the finally block guarantees the cleanup and exactly one
	 * callback whatever happens.
	 */
	@Override
	public void finished() {
    	DebugLog.logEnter();

        DebugLog.logInfoFormat("EMoneyType is %d", this.emoneyType);
        // Built fresh for every read from the current emoneyType, so the system value and block
        // list always match the keys used at activation.
        BlockListBuilder blockListBuilder = new BlockListBuilder(this.emoneyType);
        int builderType = blockListBuilder.getType();
        BlockList blockListTarget = blockListBuilder.getBlockList();
        int resultCode = -1;
    	try {
            felica.open();
            DebugLog.logInfo("open ok!");
            // target picks where to select, and builderType comes from setSystemCode.
            felica.select( target, builderType );
            DebugLog.logInfo("select internal or external ok!");
            // Returns one Data entry set for the whole list. storeResult receives both, so the
            // parser can pair them.
            Data[] data = felica.read( blockListTarget );
            DebugLog.logInfo("read ok!");
            storeResult( blockListTarget, data );
            DebugLog.logInfo("set ok!");

            // Reached only when read and storeResult both succeed. Any exception leaves resultCode
            // at the value set by its catch.
            resultCode = 0;
            
        } catch(IllegalArgumentException iae) {
            // An IllegalArgumentException from the library maps to -1, the same code as setup
            // failures, not 4.
            resultCode = -1;
        } catch(FelicaException e) {
            resultCode = 4;
            // For example, a FelicaException of type 55 yields 3, while type 40 stays at 4. The
            // type, ID and message are logged in either case.
            if ( e.getType() == 31 || e.getType() == 55 ) {
                resultCode = 3;
            }
            DebugLog.logInfoFormat("FelicaException type = %d", e.getType());
            DebugLog.logInfoFormat("FelicaException id = %d", e.getID());
            DebugLog.logInfoFormat("FelicaException msg = %s", e.getMessage());
        } catch (Exception e) {
            resultCode = 4;
        } finally {
            // close and inactivateFelica share one try block. If either throws, felica is not
            // cleared here, but disconnect below still runs.
            try {
                felica.close();
                felica.inactivateFelica();
                felica = null;
            } catch(FelicaException e) {
                DebugLog.logError(e.getMessage());
            }
            try
            {
                // Unbinding happens after inactivation, so the service is released only once the
                // chip session is closed.
                disconnect();
            } catch (Exception e) {
            	DebugLog.logError(e.getMessage());
            }
            
            DebugLog.logExitFormat("resultCode = %d", resultCode);
            // Inside finally, so the callback receives whichever code was set above, even if a
            // cleanup step failed.
            callback.onFelicaReaderResult(resultCode);
        }
	}

    /**
     * Runs on the main thread after bindService. Setting felica here is what lets the polling
     * connectTask move on to activateFelica.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DebugLog.logEnter();
        // The cast assumes the binder comes from Felica.LocalBinder, which holds because connect
        // binds explicitly to the Felica class.
        felica = ((Felica.LocalBinder)service).getInstance();
        connected = true;
        DebugLog.logExit();
    }

    /**
     * Called when the bound service connection is lost. It resets both fields, so connectTask
     * polls again and connect would rebind.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        DebugLog.logEnter();
        felica = null;
        connected = false;
        DebugLog.logExit();
    }
}
