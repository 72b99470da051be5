/*
 * ORMLite table row that describes one cached preview image: its width, height, folio id,
 * orientation, version and image file. Width, height, folio id and orientation form a unique
 * combination, so at most one row exists per combination. Version is not part of that combination.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.model.Orientation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * Stores information about a single preview image.
 */
@DatabaseTable
public class FolioPreviewRecord {
				
	@DatabaseField(generatedId = true)
	protected int _id;
	@DatabaseField(uniqueCombo = true, columnName = "width")
	protected int width = 0;
	@DatabaseField(uniqueCombo = true, columnName = "height")
	protected int height = 0;
	@DatabaseField(uniqueCombo = true, columnName = "folioId")
	protected String folioId = null;
	@DatabaseField(uniqueCombo = true, columnName = "orientation")
	protected Orientation orientation = null;
	@DatabaseField(columnName = "version")
	protected int version = 0;
	/**
	 * The File object is stored in serialized form rather than as a path column.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected File cachedImageFile = null;
	
	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	FolioPreviewRecord() {
		//must be package scoped for the object builder to access
	}
}
