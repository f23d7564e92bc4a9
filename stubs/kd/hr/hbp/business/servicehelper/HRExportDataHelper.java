// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRExportDataHelper: writes rows under the given columns to a file that a spreadsheet opens (CSV, UTF-8) and returns its URL.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class HRExportDataHelper {

    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> data, List<HRExportHeadObject> heads)
            throws IOException {
        Path dir = Files.createTempDirectory("hrexport");
        Path file = dir.resolve(fileName.replaceAll("[\\\\/:*?\"<>|]", "_") + ".csv");
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            for (HRExportHeadObject head : heads) {
                appendCell(line, head.getColumnAlias());
            }
            out.write(line.append("\r\n").toString());
            for (Map<String, Object> row : data) {
                line.setLength(0);
                for (HRExportHeadObject head : heads) {
                    Object value = row.get(head.getColumnId());
                    appendCell(line, value == null ? "" : value.toString());
                }
                out.write(line.append("\r\n").toString());
            }
        }
        return file.toUri().toString();
    }

    private static void appendCell(StringBuilder line, String text) {
        if (line.length() > 0) {
            line.append(',');
        }
        line.append('"').append(text == null ? "" : text.replace("\"", "\"\"")).append('"');
    }
}
