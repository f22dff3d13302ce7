// Linea de Segmentacion

class LS {  //Linea de Segmentacion
  public int Xi;
  public int Yi;
  public int CXi;  //Ajuste para X inicial: >10 desplaza 10-valor, 20 es medio avance
  public int CYi;  //Ajuste para Y inicial: >10 desplaza 10-valor, 20 es medio avance
  public int Xf;
  public int Yf;
  public int CXf;  //Ajuste para X final: >10 desplaza 10-valor, 20 es medio avance
  public int CYf;  //Ajuste para Y final: >10 desplaza 10-valor, 20 es medio avance
  public int Co;
  public float ta;

  private int CBI(byte n) {
    int x;
    if (n>=0)x=n; else {x=n;x+=256;}
    return x;
  }

  /**
   * Positions are read unsigned; the offsets and Co are read signed.
   */
  public LS(byte[] Inf, float ta) {
    Xi=CBI(Inf[0]);
    Yi=CBI(Inf[1]);
    CXi=Inf[2];
    CYi=Inf[3];
    Xf=CBI(Inf[4]);
    Yf=CBI(Inf[5]);
    CXf=Inf[6];
    CYf=Inf[7];
    Co=Inf[8];
    this.ta=ta;
  }

  /**
   * Offset rule: up to 10 adds that many pixels, above 10 subtracts value-10 (13 gives -3), and 20
   * is half an advance (AvanceX 9 gives 4).
   */
  public int getXi(){
   int dif=CXi;
   if(dif>10)dif=10-dif;
   if(CXi==20) dif=(int) ((Pantalla.AvanceX+0.5)/2);
   return (int)(Xi*Pantalla.AvanceX)+dif;
  }
  public int getYi(){
   int dif=CYi;
   if(dif>10)dif=10-dif;
   if(CYi==20) dif=(int) ((Pantalla.AvanceY+0.5)/2);
   // Only Y is scaled by ta; the pixel offset is not.
   return (int)(Yi*Pantalla.AvanceY*ta)+dif;
  }
  public int getXf(){
   int dif=CXf;
   if(dif>10)dif=10-dif;
   if(CXf==20) dif=(int) ((Pantalla.AvanceX+0.5)/2);
   return (int)(Xf*Pantalla.AvanceX)+dif;
  }
  public int getYf(){
   int dif=CYf;
   if(dif>10)dif=10-dif;
   if(CYf==20) dif=(int) ((Pantalla.AvanceY+0.5)/2);
   return (int)(Yf*Pantalla.AvanceY*ta)+dif;
  }
}
