import java.awt.FontMetrics;
import java.awt.Rectangle;

// Campo de Seccion

class CS {   //Campo de Seccion
 public int R;  //Posicion de la fila
 public int C;  //Posicion de la columna
 public int TR;  //Tamanio de la fila
 public int TC;  //Tamanio de la columna
 public byte Tipo;
 public byte Lem;  //Lenguaje de Estado modo de otorgar licencia
 public byte NC;  //Longitud del campo
 public int Ind;  //Indice
 public char CarSel;  //Caracter de seleccion
 public int PosCS;  //Indice de posicion en el CS
 public boolean PorLeer; //Pendiente por leer
 public boolean Leido; //Ya se ha leido en el caso de los pendientes por leer
 public boolean Enviado;
 public boolean Seleccionable; //Para cuando se use lapiz
 public String InfA;
 public int P1CD;  //Para campos Expandidos apunta a la posicion del campo
                   //que se esta mostrando en la primera posicion (En texto)
 public IMA ima;
 public IMAE imae;
 public Object CSX=new Object();
 public CS csl; //Para clasificar Campos de Seleccion
 public Rectangle RSN;  //Rectangulo para lapiz optico en el modo nomal
 public Rectangle SEL;  //Rectangulo para lapiz optico Clasificados
 public byte CXA;
 public byte CXT;

 /**
  * Reads a byte as unsigned, so -1 becomes 255.
  */
 private int CBI(byte n) {
   int x;
   if (n>=0)x=n; else {x=n;x+=256;}
   return x;
  }

 /**
  * Inf layout: bytes 0-9 hold the fixed fields, byte 10 the text length, then the text, then CXA
  * right after it.
  */
 public CS(VS vs, byte[] Inf) {
   R=CBI(Inf[0]);
   C=CBI(Inf[1]);
   TR=CBI(Inf[2]);
   TC=CBI(Inf[3]);
   Tipo=Inf[4];
   Lem=Inf[5];
   NC=Inf[6];
   Ind=CBI(Inf[7]);
   CarSel=(char)Inf[8];
   // Read signed, unlike the other positions, so only 0 to 127 come through as given.
   PosCS=Inf[9];
   PonerPorLeer(true);
   Leido=false;
   Enviado=false;
   Seleccionable=false;
   // Also signed, so the text can be at most 127 bytes.
   int ncar=Inf[10];
   if (ncar==0)InfA=new String();
   else InfA=new String(Inf, 11,ncar);
   CXA=Inf[11+ncar];
   // Stays 127 until Cambio supplies a value.
   CXT=127;
   P1CD=0;
   ima=null;
   imae=null;
   csl=null;
   RSN=null;
   SEL=null;

  }

 public void Cambio(byte[] Inf) {
   // Lem changes only for 1 to 3; any other value keeps the current one.
   if (Inf[0]>=1 && Inf[0]<=3) Lem=Inf[0];
   int ncar=Inf[1];
   if (ncar==0)InfA=new String();
   else InfA=new String(Inf, 2,ncar);
   CXT=Inf[2+ncar];
   PonerPorLeer(true);
  }

 public void DefinirIMA(VS VSima, IMA ima, IMAE imae, boolean IndEA, boolean IndER,
                       int IndAC, int PorAce, int ColF){
  this.ima=ima;
  this.imae=imae;
  ima.DimIMA((int)(C*Pantalla.AvanceX), (int)(R*Pantalla. AvanceY),
              (int)(TC*Pantalla.AvanceX),(int) (TR*Pantalla.AvanceY), IndEA, IndER, IndAC, PorAce, ColF,
             VSima instanceof VSMAR);
  VSima.add(ima);
  ima.validate();
  ima.setVisible(true);
 }

 /**
  * Only Tipo 2 fields with Lem 1 become pending; at start, Pantalla.CXC also keeps it off.
  */
 public void PonerPorLeer(boolean inicio){
  if (inicio){ //Inicio
   PorLeer=false;
   if (Pantalla.CXC) return;
   if (Tipo!=2) return;
   if (Lem!=1) return;
   PorLeer=true;
  }else{ //Acciones: completar, cursor... (los que no dependen de un comando)
   PorLeer=false;
   if (Tipo!=2) return;
   if (Lem!=1) return;
   PorLeer=true;
  }
 }

 /**
  * Gives the longest slice from P1CD that fits the field width less 4 pixels; if none fits, one
  * character.
  */
 public String SacarInfA(FontMetrics FM){
  if(TC==NC) return InfA;
  synchronized (CSX) {
   int lon=InfA.length();  if (lon==0) return new String();
   String SX=InfA.substring(P1CD);
   for (int i=lon; i>P1CD; i--) {
    SX=InfA.substring(P1CD,i);
    if (FM.stringWidth(SX)<= TC*Pantalla.AvanceX-4) break;
   }
   return SX;
  }
 }

 /**
  * 3 and 4 scroll one character, 30 goes to the start, 31 to the end; 120 is then clamped to the
  * last start that fits.
  */
 public void Ajustar(int val, FontMetrics FM) {
  if (TC==NC) {P1CD=0;return;}
  int pl, lon, pc=P1CD;
  synchronized (CSX) {
  switch (val) {
   case 3: P1CD--; break;
   case 4: P1CD++; break;
   case 30: P1CD=0; break;
   case 31: P1CD=120; break;
  }
  lon=InfA.length();
  // pl ends as the first start, from the old P1CD, whose tail fits in TC-2 columns.
  for (pl=pc; pl<lon; pl++) {
   String SX=InfA.substring(pl,lon);
   if (FM.stringWidth(SX)<= (TC-2)*Pantalla.AvanceX-4) break;
  }
  if (P1CD>pl)P1CD=pl;
  if (P1CD<0) P1CD=0;
  }
 }

 public void Centrar(int val, int pos, VS vx, FontMetrics FM) {
  if (TC==NC) return;
  int lon=InfA.length();
  if (lon>0) {
    synchronized (CSX) {
    int pl;
    for (pl=P1CD; pl<lon; pl++) {
      String  SX=InfA.substring(pl,lon);
      if (FM.stringWidth(SX)<=(TC-2)*Pantalla.AvanceX-4) break;
    }
    if (pl>lon)pl=lon;
    switch (val) {
      case 1: if (pos<TC/2) break; P1CD++;break;
      case 2: if (pos-P1CD>TC/2) break; P1CD--; break;
      case 3: P1CD=0; break;
      case 4: P1CD=120; break;
      case 5: P1CD=pos-(TC/2); break;
      // Keeps pos at least 2 columns from either edge, then falls into default.
      case 6: if ((pos-P1CD)>TC-2) {P1CD++; break;}
              if ((pos-P1CD)<2) P1CD--;
      default:; break;
    }
    if (P1CD>pl)P1CD=pl;
    if (P1CD<0) P1CD=0;
    }
  }
  // Repaints the field even when its text is empty.
  if (vx!=null) vx.repaint((int)(C*Pantalla.AvanceX),(int)(R*Pantalla. AvanceY),(int)(TC*Pantalla.AvanceX), (int)(TR*Pantalla. AvanceY));
 }

 /**
  * Maps pixel x to a character index; -1 when nothing lies after P1CD, the last index when x is
  * past the text.
  */
 public int PosCampo(int x, FontMetrics FM) {
  synchronized (CSX) {
  String SX=InfA.substring(P1CD);
  int lon=SX.length(); if (lon==0) return -1;
  for (int i=1; i<lon; i++) {
   String SY=SX.substring(0,i);
   if (x-2<=FM.stringWidth(SY)) return P1CD+i-1;
  }
  return P1CD+lon-1;
  }
 }
}
