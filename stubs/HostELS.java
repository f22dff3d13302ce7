// Sustituto del host ELS, que no se puede obtener: no tiene logica de negocio,
// solo repite un guion de operaciones y muestra lo que contesta Sisinf.
//   java stubs/HostELS.java PUERTO GUION
// Escucha en loopback, acepta un cliente, lee su saludo [n+3][12][nis][programa]
// y envia el guion renglon por renglon (# inicia un comentario). Elementos:
//   N          un byte (0..255)
//   N:2  N:4   el numero en 2 o 4 digitos base 100 (como LeerRed(2) y PasaInt)
//   "texto"    byte de longitud y texto codificado con la clave de la sesion (LeerRedX)
//   r"texto"   byte de longitud y texto sin codificar (ops 55, 56, busqueda de 51)
//   d"texto"   byte de longitud y texto con la clave del documento (textos 05 en op 52;
//              la clave vuelve a 50 en cada renglon que empieza con 52)
//   s"texto"   texto codificado con la clave de la sesion, sin byte de longitud
//              (ops 1 y 43, cuya longitud va aparte o es fija)
//   @archivo   longitud del archivo en 4 digitos base 100 y sus bytes
//   <          lee la respuesta del cliente a la operacion del renglon anterior,
//              decodifica su texto y la muestra; el cuerpo que llega por partes
//              (ops 65, 73, 75, 92) se guarda ademas en respuesta-OP.bin
//   espera N   espera N segundos
// Al final del guion cierra la conexion. Las pruebas lo usan como clase.

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HostELS {
  private ServerSocket Servidor;
  private Socket Cliente;
  private InputStream Ent;
  private OutputStream Sal;
  private int nis, nisx;                       // Claves de la sesion y del documento
  private int OpAnt;                           // Operacion del renglon anterior
  private int[] TipoArea = new int[256];       // Tipo de cada area (ops 12, 17, 25)
  private int AreaLec;                         // Area de la ultima op 31
  public String Programa;                      // Programa del saludo
  public byte[] Datos;                         // Ultima respuesta, texto decodificado
  public byte[] Cuerpo;                        // Cuerpo por partes de la ultima respuesta

  public HostELS(int Puerto) throws IOException {
    Servidor = new ServerSocket(Puerto, 1, InetAddress.getLoopbackAddress());
  }

  public int Puerto() { return Servidor.getLocalPort(); }

  public String Aceptar() throws IOException {          // Cliente y saludo
    Cliente = Servidor.accept();
    Cliente.setSoTimeout(60000);
    Ent = Cliente.getInputStream();
    Sal = Cliente.getOutputStream();
    int n = Leer();
    byte[] b = Leer(n - 1);
    nis = b[1];
    Programa = new String(b, 2, n - 3, StandardCharsets.ISO_8859_1);
    return Programa;
  }

  public List<String> Guion(String Texto) throws IOException {
    List<String> Res = new ArrayList<String>();
    for (String Ren : Texto.split("\n")) {
      String r = Renglon(Ren);
      if (r != null) Res.add(r);
    }
    return Res;
  }

  public String Renglon(String Ren) throws IOException { // Un renglon del guion
    int p = Ren.indexOf('#');
    if (p >= 0 && !EnTexto(Ren, p)) Ren = Ren.substring(0, p);
    Ren = Ren.trim();
    if (Ren.isEmpty()) return null;
    if (Ren.equals("<")) return Respuesta();
    if (Ren.startsWith("espera ")) {
      try { Thread.sleep((long) (Double.parseDouble(Ren.substring(7).trim()) * 1000)); }
      catch (InterruptedException e) { }
      return null;
    }
    byte[] b = Bytes(Ren);
    OpAnt = b[0] & 255;
    if ((OpAnt == 12 || OpAnt == 17 || OpAnt == 25) && b.length > 2) TipoArea[b[1] & 255] = b[2];
    if (OpAnt == 31) AreaLec = b[1] & 255;
    Sal.write(b);
    Sal.flush();
    return null;
  }

  public byte[] Bytes(String Ren) throws IOException {  // Los bytes de un renglon
    ByteArrayOutputStream B = new ByteArrayOutputStream();
    int i = 0;
    while (i < Ren.length()) {
      char c = Ren.charAt(i);
      if (c == ' ' || c == '\t') { i++; continue; }
      if (c == '"' || ("rds".indexOf(c) >= 0 && i + 1 < Ren.length() && Ren.charAt(i + 1) == '"')) {
        int Clave = c == '"' || c == 's' ? 0 : (c == 'r' ? 1 : 2);
        StringBuilder T = new StringBuilder();
        i += c == '"' ? 1 : 2;
        while (i < Ren.length() && Ren.charAt(i) != '"') {
          if (Ren.charAt(i) == '\\') i++;
          T.append(Ren.charAt(i++));
        }
        i++;
        byte[] t = T.toString().getBytes(StandardCharsets.ISO_8859_1);
        if (c != 's') B.write(t.length);
        for (byte x : t) B.write(Clave == 0 ? ConvX(x, true) : (Clave == 2 ? ConvX(x, false) : x));
        continue;
      }
      int f = i;
      while (i < Ren.length() && Ren.charAt(i) != ' ' && Ren.charAt(i) != '\t') i++;
      String Tok = Ren.substring(f, i);
      if (Tok.startsWith("@")) {
        byte[] a = Files.readAllBytes(new File(Tok.substring(1)).toPath());
        Digitos(B, a.length, 4);
        B.write(a, 0, a.length);
      } else if (Tok.contains(":")) {
        String[] v = Tok.split(":");
        Digitos(B, Integer.parseInt(v[0]), Integer.parseInt(v[1]));
      } else {
        int v = Integer.parseInt(Tok);
        if (B.size() == 0 && v == 52) nisx = 50;
        B.write(v);
      }
    }
    return B.toByteArray();
  }

  private boolean EnTexto(String Ren, int p) {          // # dentro de comillas
    int n = 0;
    for (int i = 0; i < p; i++) if (Ren.charAt(i) == '"' && (i == 0 || Ren.charAt(i - 1) != '\\')) n++;
    return n % 2 == 1;
  }

  private void Digitos(ByteArrayOutputStream B, int v, int n) {
    int d = 1;
    for (int i = 1; i < n; i++) d *= 100;
    for (; d > 0; d /= 100) B.write(v / d % 100);
  }

  private byte ConvX(byte b, boolean Sesion) {          // Como Sisinf.ConvX
    int k;
    if (Sesion) { nis += nis; if (nis > 107) nis -= 107; k = nis; }
    else { nisx += nisx; if (nisx > 107) nisx -= 107; k = nisx; }
    if (b < 0) return b;
    return (byte) (b ^ k);
  }

  private int Leer() throws IOException {
    int b = Ent.read();
    if (b < 0) throw new IOException("El cliente cerro la conexion");
    return b;
  }

  private byte[] Leer(int n) throws IOException {
    byte[] b = new byte[n];
    int i = 0;
    while (i < n) {
      int r = Ent.read(b, i, n - i);
      if (r < 0) throw new IOException("El cliente cerro la conexion");
      i += r;
    }
    return b;
  }

  private void Decodificar(int Desde, int Lon) {
    for (int i = Desde; i < Desde + Lon && i < Datos.length; i++) Datos[i] = ConvX(Datos[i], true);
  }

  public String Respuesta() throws IOException {        // Respuesta a OpAnt
    int Op = OpAnt, n;
    Cuerpo = null;
    List<int[]> Textos = new ArrayList<int[]>();       // [desde, longitud]
    if (Op == 31 || Op == 63) {                         // Longitud de dos digitos
      do { n = Leer() * 100 + Leer(); } while (n == 0 && Op == 31);
      Datos = new byte[n];
      Datos[0] = (byte) (n / 100); Datos[1] = (byte) (n % 100);
      System.arraycopy(Leer(n - 2), 0, Datos, 2, n - 2);
      int t = TipoArea[AreaLec];
      if (Op == 63 && n >= 6) Textos.add(new int[] {6, Datos[4] * 100 + Datos[5]});
      if (Op == 31 && (t == 1 || t == 2 || t == 8) && n >= 7)
        for (int i = 7; i + 3 <= n; i += 3 + Datos[i + 2]) Textos.add(new int[] {i + 3, Datos[i + 2]});
    } else {
      do n = Leer(); while (n == 0);                    // Ceros de espera
      Datos = new byte[Op == 5 || Op == 6 || Op == 55 || Op == 56 ? n + 1 : n];
      Datos[0] = (byte) n;
      n = Datos.length;
      System.arraycopy(Leer(n - 1), 0, Datos, 1, n - 1);
      if (Op == 3) Textos.add(new int[] {1, n - 1});
      else if (Op == 86 && n > 3 && Datos[1] == 0) Textos.add(new int[] {3, Datos[2]});
      else if (n > 2 && Datos[1] != 0 && Op != 73 && (Op == 68 || Op >= 60 && Op <= 76))
        Textos.add(new int[] {2, n - 2});
      long Lon = -1;
      if (Op == 65 && n == 6 && Datos[1] == 0) Lon = Num(2, 4);
      if (Op == 73 && n == 7 && Datos[1] == 0 && Datos[2] == 0) Lon = Num(3, 4);
      if (Op == 75 && n == 131) Lon = Num(2, 4);
      if (Op == 92 && n == 6) Lon = Num(1, 3);
      if (Lon >= 0) {                                    // Cuerpo por partes
        ByteArrayOutputStream C = new ByteArrayOutputStream();
        while (C.size() < Lon) {
          int c = Leer() * 100 + Leer() - 2;
          C.write(Leer(c), 0, c);
        }
        Cuerpo = C.toByteArray();
        Files.write(new File("respuesta-" + Op + ".bin").toPath(), Cuerpo);
      }
    }
    for (int[] t : Textos) Decodificar(t[0], t[1]);
    StringBuilder S = new StringBuilder("op " + Op + ":");
    int i = 0;
    for (int[] t : Textos) {
      for (; i < t[0] && i < Datos.length; i++) S.append(" " + (Datos[i] & 255));
      S.append(" \"" + new String(Datos, i, Math.max(0, Math.min(t[1], Datos.length - i)), StandardCharsets.ISO_8859_1) + "\"");
      i += t[1];
    }
    for (; i < Datos.length; i++) S.append(" " + (Datos[i] & 255));
    if (Cuerpo != null) S.append(" + cuerpo de " + Cuerpo.length + " bytes (respuesta-" + Op + ".bin)");
    return S.toString();
  }

  private long Num(int Desde, int Dig) {                // Digitos base 100
    long v = 0;
    for (int i = Desde; i < Desde + Dig; i++) v = v * 100 + Datos[i];
    return v;
  }

  public void Cerrar() throws IOException {
    if (Cliente != null) Cliente.close();
    Servidor.close();
  }

  public static void main(String[] Arg) throws IOException {
    HostELS H = new HostELS(Integer.parseInt(Arg[0]));
    System.out.println("Esperando a Sisinf en el puerto " + H.Puerto());
    System.out.println("Programa: " + H.Aceptar());
    for (String Ren : Files.readAllLines(new File(Arg[1]).toPath(), StandardCharsets.UTF_8)) {
      String r = H.Renglon(Ren);
      if (r != null) System.out.println(r);
    }
    H.Cerrar();
  }
}
