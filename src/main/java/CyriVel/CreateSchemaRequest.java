package CyriVel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * CreateSchema: the column file of the table TableName, in the format that TableSchema reads (a
 * column a line: its name, its type and its attributes), written to FileName when given; outputs
 * it as FileData.
 */
public class CreateSchemaRequest implements ReportOperation
{
	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		StringBuilder text = new StringBuilder();
		for (ParamValue column : columns(request, params)) {
			text.append(column.getName()).append(' ').append(DataTypes.toTypeName(column.getType()));
			for (Map.Entry<String, String> attribute : new TreeMap<String, String>(column.attributes).entrySet()) {
				text.append(' ').append(attribute.getKey()).append('=').append(attribute.getValue());
			}
			text.append('\n');
		}
		String fileName = params.get("FileName");
		if (!StringUtils.isEmpty(fileName)) {
			try {
				Files.writeString(Path.of(fileName), text);
			} catch (IOException e) {
				throw ErrorFactory.wrap(e, "The schema file {0} could not be written: {1}", fileName, StringUtils.errorMessage(e));
			}
		}
		request.createParams().set("FileData", text.toString());
		request.commit();
	}

	/** The table's columns, as its column file holds them. */
	protected List<ParamValue> columns(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		return TableSchema.read(request.getProperty("Schema"), params.get("TableName"), false);
	}
}
