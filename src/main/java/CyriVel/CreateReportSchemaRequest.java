package CyriVel;

import java.util.ArrayList;
import java.util.List;

/**
 * CreateReportSchema: the column file of a report, a tab-separated flat file (the document
 * ReportDocumentId): a column for each name in its first line, typed after the value under it in
 * the second (int, long, double, datetime or string).
 */
public class CreateReportSchemaRequest extends CreateSchemaRequest
{
	@Override
	protected List<ParamValue> columns(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		String[] lines = MarketplaceUtils.readDocument(request, "/reports/2021-06-30/documents/" + params.get("ReportDocumentId")).split("\r?\n");
		String[] names = lines[0].split("\t");
		String[] values = lines.length > 1 ? lines[1].split("\t", -1) : new String[0];
		List<ParamValue> columns = new ArrayList<ParamValue>();
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim().replaceAll("\\s+", "_");
			String value = i < values.length ? values[i].trim() : "";
			String type = value.matches("-?\\d{1,9}") ? "int" : value.matches("-?\\d+") ? "long" : value.matches("-?\\d*\\.\\d+") ? "double"
				: DateTimeValue.parseDate(value, false, false) != null ? "datetime" : "string";
			columns.add(new ParamValue(name, params.get("TableName"), "", name, name, DataTypes.fromTypeName(type), 0));
		}
		return columns;
	}
}
