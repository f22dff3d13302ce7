/*
 * A file chooser filter that shows directories and the files UFiltro.Existe accepts, labelled as
 * JPEG, PNG and GIF images.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// ------------------------------------------------------------- //
// --------------------------- FILTRO -------------------------- //
// ------------------------------------------------------------- //
class FiltroImagen extends FileFilter 
{
	// Leyenda en ventana selección
	@Override
	public String getDescription()  { return "Imágenes (JPEG, PNG, GIF)"; }

	@Override
	public boolean accept(File f)
	{
		// Directories always pass, so the user can browse into them.
		if(f.isDirectory()) return(true);

		if(UFiltro.Existe(f))  return(true);
		return(false);
	}
}
