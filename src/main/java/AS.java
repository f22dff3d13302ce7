import java.awt.Font;
import java.awt.FontMetrics;

// Area Segmentada

class AS {   //Area Segmentada
  public byte Tipo;
  public int R;  //Fila (posicion)
  public int C;  //Columna (Posicion)
  public int TR;  //Tamanio de la fila
  public int TC;  //Tamanio de la columna
  public int TL;  //Tiempo para otorgar licencia
  public int TE;  //Tiempo entre caracteres
  public int TM;  //Tiempo comun
  public int BitsTF;  //Bits de tabulacion final (los 3 de orden mas alto deben ser 1)
  public int BitsL; //Bits lineas
  public byte[] Color;  // [0] = borde [1] = fondo  [2] = caracteres [3] = enmarcado
                   // [4] = reverso  [5]=no imprime [6]=borde inferior
  public String[] Tecla; //Informacion de las 8 teclas de funcion
  public String[] CondEjec;  //8 condiciones para F1..F8 Line1..7
  public LS[]Linea;
  public LS[]LineaR;
  public boolean PLinR;  //Poner LineaR
  public int TLR;  //Tamanio lineaR
  public CS[]Campo;
  public boolean Revisada;
  public boolean cx;
  public byte[] C1C2C3;  //Para campos expandidos
  public boolean HayTa;    //Hay transformacion
  public float ta;    //Transformacion
  public float tax;    //Transformacion x
  public Font FontTa;  //Tipo de Letra con TA
  public int DesfBTa;  //Despareja lineas transformadas
  public FontMetrics FMTa;

  /**
   * Maps a signed byte to 0..255, for example -1 gives 255 and 100 stays 100.
   */
  private int CBI(byte n) {
    int x;
    if (n>=0)x=n; else {x=n;x+=256;}
    return x;
   }

  public AS(byte[] Inf, boolean cx, int Op25ta) {
   Tipo=Inf[0];
   R=CBI(Inf[1]);
   C=CBI(Inf[2]);
   TR=CBI(Inf[3]);
   TC=CBI(Inf[4]);
   // TL, TE and TM are two base-100 digits with high part first, for example bytes 3 and 25 give
   // 325. These bytes are not passed through CBI.
   TL=Inf[5]*100+Inf[6];
   TE=Inf[7]*100+Inf[8];
   TM=Inf[9]*100+Inf[10];
   // Adding 256 sets bit 8 above the two parts, for example 14 and 5 give 256+224+5 = 485.
   BitsTF=256+Inf[11]*16+Inf[12];
   BitsL=Inf[13];
   Color=new byte[7];
   int i,ncar,k=14;
   for (i=0; i< 7; i++) Color[i]=Inf[k++];
   Tecla=new String[8];
   for (i=0; i< 8; i++) {
     ncar=Inf[k++];
     if (ncar==0)Tecla[i]=new String();
     else Tecla[i]=new String(Inf, k,ncar);
     k+=ncar;
   }
   CondEjec=new String[8];
   for (i=0; i< 8; i++) {
     ncar=Inf[k++];
     // Condition reading stops at the first zero length, and the entries after it stay null. Keys
     // with zero length get an empty string instead.
     if (ncar==0)break;
     CondEjec[i]=new String(Inf, k,ncar);
     k+=ncar;
   }
   // The line count and the field count come next, each as two base-100 digits.
   i=Inf[k]*100+Inf[k+1];
   Linea=new LS[i];
   LineaR=new LS[8];
   TLR=0; PLinR=false;
   k+=2;
   i=Inf[k]*100+Inf[k+1];
   Campo=new CS[i];
   k+=2;
   Revisada=false;
   this.cx=cx;
   if (cx) {
     C1C2C3=new byte[6];
     // The six expanded-field bytes are present in Inf only when cx is set, so they are read only
     // then.
     for (i=0; i< 6; i++) C1C2C3[i]=Inf[k++];
   }

   this.HayTa=false;
   // Op25ta is a percentage, and 100 means no transformation. For example 125 gives ta 1.25 and
   // loads the TA font measures.
   if (Op25ta!=100) HayTa=true;
   this.ta=Op25ta/100F;
   tax=1F;
   if (HayTa){
     tax=Sisinf.PAN.DefinirMedidasTA(this.ta);
     this.FontTa=Pantalla.FontTA;
     DesfBTa=Pantalla.DesfBTA;
     FMTa=Pantalla.FMTA;
   }
  }
}
