import java.util.ArrayList;
import java.util.List;

// Ayuda de las pruebas: arma la op 52 de un documento (encabezado, un formato, paginas, imagenes)
// como renglon de guion de HostELS; los textos van con d"..." (clave del documento)
class Documento {
  int Opciones, Marco, Papel = 1, Ancho = 612, Alto = 792;
  List<String> Paginas = new ArrayList<String>();
  List<Integer> Hits = new ArrayList<Integer>();
  List<Integer> Imagenes = new ArrayList<Integer>();
  String Antes = "";                                   // ops fuera de las paginas (0B)

  Documento(int Opciones, int Marco) { this.Opciones = Opciones; this.Marco = Marco; }

  // Una pagina: sus ops entre 01 y 02
  Documento Pagina(String Ops, int Hit) { Paginas.add("1 " + Ops + " 2"); Hits.add(Hit); return this; }

  static String Texto(int X, String t) { return Texto(X, t, 0); }

  /**
   * X in points is stored times 100 in 3 bytes: Texto(48, "a") gives 5 4800:3 0 d"a".
   */
  static String Texto(int X, String t, int OpT) { return " 5 " + X * 100 + ":3 " + OpT + " d\"" + t + "\""; }

  static String Avance(int Pt) { return " 7 " + Pt * 100 + ":3"; }

  /**
   * A token n:k counts k bytes, a bare number 1, a quoted text its characters plus 1, or no extra
   * byte when prefixed s. Example: 5 4800:3 0 d"ab" is 1 + 3 + 1 + 3 = 8.
   */
  static int Largo(String Ops) {                        // bytes de un renglon de guion
    int n = 0, i = 0;
    while (i < Ops.length()) {
      char c = Ops.charAt(i);
      if (c == ' ') { i++; continue; }
      int q = Ops.indexOf('"', i);
      if (q >= 0 && q <= i + 1 && (c == '"' || Ops.charAt(i + 1) == '"')) {
        int f = Ops.indexOf('"', q + 1);
        n += f - q - 1 + (c == 's' ? 0 : 1);
        i = f + 1;
        continue;
      }
      int f = Ops.indexOf(' ', i);
      if (f < 0) f = Ops.length();
      String t = Ops.substring(i, f);
      n += t.contains(":") ? Integer.parseInt(t.substring(t.indexOf(':') + 1)) : 1;
      i = f;
    }
    return n;
  }

  String Linea() {
    StringBuilder Inf = new StringBuilder(Antes);
    StringBuilder Tabla = new StringBuilder();
    int Ap = Largo(Antes);
    for (int i = 0; i < Paginas.size(); i++) {
      // Each table entry is the page's offset in 4 bytes, counted from the start of Antes, plus
      // its hit flag.
      Tabla.append(" " + Ap + ":4 " + Hits.get(i));
      Inf.append(" " + Paginas.get(i));
      Ap += Largo(Paginas.get(i));
    }
    StringBuilder Ima = new StringBuilder();
    for (int n : Imagenes) Ima.append(" " + n + ":2");
    StringBuilder Formato = new StringBuilder(" 0 1 100:2 0 1000:2 0 0 15 0");
    for (int i = 0; i < 40; i++) Formato.append(" 0");
    // After the loop Ap is the total length of Antes and all pages.
    return "52  1 " + Papel + " " + Ancho * 100 + ":3 " + Alto * 100 + ":3 1800:3 1800:3 " + Opciones + " " + Marco + " 0 1 "
        + Paginas.size() + ":2 " + Imagenes.size() + ":2 " + Ap + ":4 " + Formato + Tabla + Ima + " " + Inf;
  }

  // Op 54: Timp, nombre de 6 letras, OpCPF, copias
  static String Op54(int Timp, String Nombre, int OpCPF, int Copias) {
    StringBuilder s = new StringBuilder("54 " + Timp);
    // Each letter goes as its character code, so VENTAS becomes 86 69 78 84 65 83.
    for (char c : Nombre.toCharArray()) s.append(" " + (int) c);
    return s + " " + OpCPF + " " + Copias + " 0 0 0 0 0 0 0";
  }

  // Documento de tres paginas con la marca 1234 en la primera y la palabra del host en la tercera
  static Documento Ventas(int Opciones, int Marco) {
    return new Documento(Opciones, Marco)
        .Pagina("3 0" + Avance(36) + Texto(48, "Ventas pag. 1") + " 12 1234:4" + Avance(14) + Texto(48, "Norte 100") + Avance(14)
            + " 20 0 4800:3 0:3 30000:3" + Avance(14), 0)
        .Pagina("3 0" + Avance(36) + Texto(48, "Ventas pag. 2") + Avance(14) + Texto(48, "Sur 200") + Avance(14), 0)
        .Pagina("3 0" + Avance(36) + Texto(48, "Ventas pag. 3") + Avance(14) + Texto(48, "Total 300", 64) + Avance(14), 1);
  }
}
