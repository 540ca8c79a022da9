package jp.co.norrevia.jibunmain.analytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.HttpRequestThread;

/**
 * CSVローダークラス.
 */
public class CsvLoader {

    /* --- Static methods ----------------------------------------------*/

    /**
     * Fetch data of CSV file.
     * Import a CSV file from URL.
     *
     * @param urlPath       URL
     * @param evidenceLevel Number of leading lines to skip
     * @param limitCount    Upper limit of lines acquired from CSV file
     * @param rowCount      Number of columns in CSV file
     * @param httpThread    Thread instance
     * @return Data of CSV file
     */
    public static List<List> fetchCsvValidated(String urlPath, int evidenceLevel, int limitCount, int rowCount, HttpRequestThread httpThread) {
        // Rows come back as raw List; inner lists hold String values.
        List<List> dl_db_list = new ArrayList<>();

        try {
            URL url = new URL(urlPath);
            // Stream is opened with the platform default charset and is closed only on the normal
            // path.
            InputStream is = url.openStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            int i = 0;
            String line;
            while ((line = br.readLine()) != null) {
                // The first evidenceLevel lines are skipped before any other check, including the
                // result code.
                if (i++ < evidenceLevel) {
                    continue;
                }
                // Reading stops as soon as the thread's result code is not 1.
                if (httpThread.getResultCode() != 1) {
                    break;
                }
                List<String> row_db_list = new ArrayList<>();
                String[] deliTexts = line.split(",", -1);
                List<String> deliTextList = new ArrayList<>();
                for (String deliText : deliTexts) {
                    deliTextList.add(deliText);
                }
                // Short rows are kept whole without validation; long rows are cut to rowCount
                // columns.
                if (deliTexts.length >= rowCount) {
                    boolean exists_zero_value = false;
                    boolean skipRow = false;
                    int cnt = 0;
                    for (String deliText : deliTextList) {
                        if (httpThread.getResultCode() != 1 || cnt >= rowCount) {
                            break;
                        }

                        // 先頭項目が空欄でないのに2～5項目目が空欄の行は読み込まない
                        if (!exists_zero_value
                                && deliText.isEmpty()
                                && cnt > 0
                                && cnt < 5) {
                            skipRow = true;
                            break;
                        } else if (deliText.isEmpty() && cnt == 0) {
                            exists_zero_value = true;
                        }
                        row_db_list.add(deliText);
                        cnt++;
                    }
                    if (!skipRow) {
                        dl_db_list.add(row_db_list);
                    }
                } else {
                    for (String deliText : deliTextList) {
                        row_db_list.add(deliText);
                    }
                    dl_db_list.add(row_db_list);
                }

                // limitCount counts rows kept, not lines read; 0 or less stops after the first
                // kept row.
                if (dl_db_list.size() >= limitCount) {
                    break;
                }
            }
            br.close();
        } catch (Exception e) {
            // エラー時はそれまでに読み込んだレコードを返す
            DebugLog.logError(e.getMessage());
            // Errors return the rows read so far instead of throwing.
            return dl_db_list;
        }

        return dl_db_list;
    }

    /**
     * Fetch data of CSV file.
     * Importing a CSV file from URL.
     *
     * @param urlPath       URL
     * @param evidenceLevel Number of leading lines to skip
     * @param limitCount    Upper limit of lines acquired from CSV file (-1: unlimited)
     * @param rowCount      Number of columns in CSV file
     * @param httpThread    Thread instance
     * @return Data of CSV file
     */
    public static List<List> fetchCsvPlain(String urlPath, int evidenceLevel, int limitCount, int rowCount, HttpRequestThread httpThread) {
        List<List> dl_db_list = new ArrayList<>();
        try {
            URL url = new URL(urlPath);
            InputStream is = url.openStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            int i = 0;
            String line;
            while ((line = br.readLine()) != null) {
                if (i++ < evidenceLevel) {
                    continue;
                }
                if (httpThread.getResultCode() != 1) {
                    break;
                }
                List<String> row_db_list = new ArrayList<>();
                // Limit -1 keeps trailing empty fields, so "a,," gives three columns.
                String[] deliTexts = line.split(",", -1);
                List<String> deliTextList = new ArrayList<>();
                for (String deliText : deliTexts) {
                    deliTextList.add(deliText);
                }
                int cnt = 0;
                for (String deliText : deliTextList) {
                    if (httpThread.getResultCode() != 1 || cnt >= rowCount) {
                        break;
                    }
                    row_db_list.add(deliText);
                    cnt++;
                }
                dl_db_list.add(row_db_list);
                // Here -1 means no limit; other values stop after that many rows.
                if (limitCount != -1 && dl_db_list.size() >= limitCount) {
                    break;
                }
            }
            br.close();
        } catch (Exception e) {
            // エラー時はそれまでに読み込んだレコードを返す
            DebugLog.logError(e.getMessage());
        }
        return dl_db_list;
    }
}
