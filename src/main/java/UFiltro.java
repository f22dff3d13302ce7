import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// ------------------------------------------------------------- //
// ------------------------- U FILTRO -------------------------- //
// ------------------------------------------------------------- //
// Tipo de imagen de un archivo: 1 JPEG, 2 PNG, 3 GIF, 0 desconocido
class UFiltro
{
	// Primero los bytes iniciales del archivo (los temporales de LMI
	// se llaman TMP123PNG, sin punto) y luego el nombre
	static byte Tipo(File f)
	{
		// The leading bytes decide first. The name only counts when they match nothing, and an
		// unreadable file counts as zero bytes read.
		byte[] b=new byte[4];
		int n=0;
		try
		{
			FileInputStream fi=new FileInputStream(f);
			n=fi.read(b,0,4);
			fi.close();
		}
		catch(IOException io) { n=0; }

		if(n>=2 && b[0]==(byte)0xFF && b[1]==(byte)0xD8) return(1);
		if(n>=4 && b[0]==(byte)0x89 && b[1]=='P' && b[2]=='N' && b[3]=='G') return(2);
		if(n>=3 && b[0]=='G' && b[1]=='I' && b[2]=='F') return(3);

		String Nom=f.getName().toUpperCase();
		if(Nom.endsWith("JPG") || Nom.endsWith("JPEG")) return(1);
		if(Nom.endsWith("PNG")) return(2);
		if(Nom.endsWith("GIF")) return(3);
		return(0);
	}

	// Nombres de imagen que se ofrecen en la ventana de seleccion
	static boolean Existe(File f)
	{
		// Unlike Tipo, this requires the dot before the extension.
		String Nom=f.getName().toLowerCase();
		return(Nom.endsWith(".jpg") || Nom.endsWith(".jpeg") || Nom.endsWith(".png") || Nom.endsWith(".gif"));
	}
}
