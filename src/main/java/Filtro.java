/*
 * Filters a Swing file chooser to show folders and files with the given extension, ignoring case,
 * and describes the filter in Spanish or English depending on ParmSis.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// Filtro para Diálogo
class Filtro extends FileFilter {
   String ext;

   public Filtro (String ext) {
      // Lowercased once here so accept can match any case; with "TXT", a file named "a.Txt"
      // passes.
      this.ext = ext.toLowerCase();
   }

   // Aceptar ?
   public boolean accept (File f) {
      // Folders always pass so the user can still browse into them.
      if (f.isDirectory()) return true;

      String Nom = f.getName();
      if (Nom.toLowerCase().endsWith ("." + ext)) return true;

      return false;
   }

   // Descripción del Filtro
   public String getDescription() {
      if (ParmSis.SacarIdioma()) return "Solo archivos con *." + ext;
      else return "Only files with *." + ext;
   }
}
