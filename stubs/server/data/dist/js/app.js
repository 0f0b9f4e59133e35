// 活期宝页面：读取地址里的 goPage 打开对应页面
window.onload = function () {
  var m = /goPage=([^&]*)/.exec(location.hash);
  document.getElementById('page').textContent = m ? decodeURIComponent(m[1]) : 'home';
};
